/*
 * Sends the fund cancel query for the current session in one unpaged request under the
 * "fund_cancel_query" action. The date and paging arguments are never read, and history mode is
 * refused.
 */
package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

import java.util.Calendar;

public final class FundCancelQuery extends AbstractDateRangeHandler {
	public FundCancelQuery(Callback callback) {
		super(callback);
	}

	@Override
	public final boolean doQuery(LoginAccount account, Calendar begindate, Calendar enddate, boolean hasresult, int index, int pageSize, String sort) {
		// The request carries no page or date parameters, so a repeat call would ask for the same
		// data; with a result loaded it returns false instead.
		if (hasresult) return false;

		final StringBuilder buffer = new StringBuilder();
		buffer.append("tc_mfuncno=1400&tc_sfuncno=1628&");
		buffer.append(account.sessionKey);
		HttpRequest.sendRequestPlain(requestGuard.appendReqSn("fund_cancel_query"), buffer.toString(), this);
		return true;
	}

	@Override
	public final boolean isHistoryAllowed() {
		return false;
	}
}
