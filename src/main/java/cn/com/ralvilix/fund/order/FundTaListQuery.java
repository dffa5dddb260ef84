/*
 * Fetches the list for the session in one unpaged request under the "openfundTaList" action. The
 * date and paging arguments are never read, and history mode is refused.
 */
package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

import java.util.Calendar;

/**
 * 基金公司列表查询
 */
public final class FundTaListQuery extends AbstractDateRangeHandler {
	public FundTaListQuery(Callback callback) {
		super(callback);
	}

	@Override
	public final boolean doQuery(LoginAccount account, Calendar begindate, Calendar enddate, boolean hasresult, int index, int pageSize, String sort) {
		// Once a result is loaded, later calls send nothing and return false, so page requests
		// after the first do not reach the server.
		if (hasresult) return false;
		final StringBuilder buffer = new StringBuilder();
		buffer.append("tc_mfuncno=1400&tc_sfuncno=1623&");
		buffer.append(account.sessionKey);
		HttpRequest.sendRequestPlain(requestGuard.appendReqSn("openfundTaList"), buffer.toString(), this);
		return true;
	}

	@Override
	public final boolean isHistoryAllowed() {
		return false;
	}
}
