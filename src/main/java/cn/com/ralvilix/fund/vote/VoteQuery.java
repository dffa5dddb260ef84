/*
 * Requests vote items for the session under the "net_vote_query" action. doQuery sends a one-shot
 * query without a code, and queryVote sends the same request with a votecode parameter after a
 * login check. Both replies come back to this handler, and history mode is refused.
 */
package cn.com.ralvilix.fund.vote;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

import java.util.Calendar;

/**
 * 查询可投票项目查询方式
 */
public final class VoteQuery extends AbstractDateRangeHandler {
	public VoteQuery(Callback callback) {
		super(callback);
	}

	@Override
	public final boolean doQuery(LoginAccount account, Calendar begindate, Calendar enddate, boolean hasresult, int index, int pageSize, String filter) {
		if (hasresult) return false;
		final StringBuilder buffer = new StringBuilder();
		buffer.append("tc_mfuncno=1400&tc_sfuncno=285&");
		buffer.append(account.sessionKey);
		HttpRequest.sendRequestPlain(requestGuard.appendReqSn("net_vote_query"), buffer.toString(), this);
		return true;
	}

	public final boolean queryVote(LoginAccount account, String voteCode) {
		final String sessionkey;
		// A null account is checked as an empty session key, so the login check below runs on ""
		// rather than failing here.
		if(account == null)
			sessionkey = "";
		else
			sessionkey = account.sessionKey;
		final String message = LoginInfoChecker.checkLoginInfo(sessionkey);
		// A non-empty message means the login check failed. It goes to onError when a callback
		// exists, and no request is sent.
		if (message != null && message.length() > 0) {
			if (callback != null) callback.onError(message);
			return false;
		}
		final StringBuilder buffer = new StringBuilder();
		buffer.append("tc_mfuncno=1400&tc_sfuncno=285&");
		buffer.append(account.sessionKey);
		// voteCode is appended exactly as given.
		buffer.append("&votecode=").append(voteCode);
		HttpRequest.sendRequestPlain(requestGuard.appendReqSn("net_vote_query"), buffer.toString(), this);
		return true;
	}

	@Override
	public final boolean isHistoryAllowed() {
		return false;
	}
}
