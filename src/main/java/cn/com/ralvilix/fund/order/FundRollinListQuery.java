/*
 * Sends a paged list query scoped to one fund company, with oftrdid 1, under the
 * "openfundRollinList" action. company must be set before the query. The date arguments are never
 * read, and history mode is refused.
 */
package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 转入操作列表查询
 */
public final class FundRollinListQuery extends AbstractDateRangeHandler {
	public FundCompany company;

	public FundRollinListQuery(Callback callback) {
		super(callback);
	}

	@Override
	public final boolean doQuery(LoginAccount account, Calendar startdate, Calendar enddate, boolean isInited, int key, int pageSize, String orderby) {
		if (company == null || company.taCode == null || company.taCode.length() == 0) {
			// With no company code the caller gets an empty page for this key and order instead of
			// an error. It then returns false, since nothing was sent.
			callback.onData(key, orderby, new ArrayList<>());
			return false;
		}
		final StringBuilder buffer = new StringBuilder();
		buffer.append("tc_mfuncno=1400&tc_sfuncno=1635&");
		buffer.append(account.sessionKey);
		buffer.append("&tacode=").append(company.taCode);
		buffer.append("&oftrdid=").append(1);
		buffer.append(buildPageSuffix(key, pageSize, orderby));
		HttpRequest.sendRequestPlain(requestGuard.appendReqSn("openfundRollinList"), buffer.toString(), this);
		return true;
	}

	@Override
	public final boolean isHistoryAllowed() {
		return false;
	}
}
