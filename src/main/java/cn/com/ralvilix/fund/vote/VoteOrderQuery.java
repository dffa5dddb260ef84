/*
 * Sends a one-shot query for vote orders between two dates under the "vote_order_query" action,
 * with count fixed at 999 and no paging. History mode is allowed.
 */
package cn.com.ralvilix.fund.vote;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

import java.util.Calendar;

public final class VoteOrderQuery extends AbstractDateRangeHandler {
	public VoteOrderQuery(Callback callback) {
		super(callback);
	}

	@Override
	public final boolean doQuery(LoginAccount account, Calendar begindate, Calendar enddate, boolean hasresult, int index, int pageSize, String sort) {
		// With results loaded, later calls send nothing and return false. index, pageSize and sort
		// are never read.
		if (hasresult) return false;
		final StringBuilder buffer = new StringBuilder();
		buffer.append("tc_mfuncno=1400&tc_sfuncno=289&");
		buffer.append(account.sessionKey);
		buffer.append("&begindate=").append(formatDate(begindate));
		buffer.append("&enddate=").append(formatDate(enddate));
		buffer.append("&count=").append(999);
		HttpRequest.sendRequestPlain(requestGuard.appendReqSn("vote_order_query"), buffer.toString(), this);
		return true;
	}

	@Override
	public final boolean isHistoryAllowed() {
		return true;
	}
}
