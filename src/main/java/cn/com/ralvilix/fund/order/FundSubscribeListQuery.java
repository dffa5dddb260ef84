/*
 * Sends a paged list query with oftrdid 0 and no company filter under the "openfundSubscribeList"
 * action. Unlike the other list queries it needs no FundCompany, and it sends a request on every
 * call. The date arguments are never read, and history mode is refused.
 */
package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

import java.util.Calendar;

/**
 * 认购操作列表查询
 */
public final class FundSubscribeListQuery extends AbstractDateRangeHandler {

	public FundSubscribeListQuery(Callback callback) {
		super(callback);
	}

	@Override
	public final boolean doQuery(LoginAccount account, Calendar startdate, Calendar enddate, boolean isInited, int key, int pageSize, String orderby) {
		final StringBuilder buffer = new StringBuilder();
		buffer.append("tc_mfuncno=1400&tc_sfuncno=1635&");
		buffer.append(account.sessionKey);
		buffer.append("&oftrdid=").append(0);
		buffer.append(buildPageSuffix(key, pageSize, orderby));
		HttpRequest.sendRequestPlain(requestGuard.appendReqSn("openfundSubscribeList"), buffer.toString(), this);
		return true;
	}

	@Override
	public final boolean isHistoryAllowed() {
		return false;
	}
}
