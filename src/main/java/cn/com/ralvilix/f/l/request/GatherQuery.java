/*
 * Today-only gather query for common logins: the dates, sortBy and token are ignored, and each
 * call sends one request for up to 999 rows.
 */
package cn.com.ralvilix.f.l.request;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;

import java.util.Calendar;

/**
 * 仅查询当日数据（todayGather），不支持历史查询
 */
public final class GatherQuery extends AbstractDateQueryHandler {

	public GatherQuery(final OnPageLoadListener callback) {
		super(callback);
	}

	@Override
	public final boolean doQuery(final LoginAccount account, final Calendar from, final Calendar to,
			final boolean isLoading, final int queryIndex, final int sortBy, final String token) {
		// Paging loads are refused. Other login types send nothing but still return true.
		if (isLoading) return false;
		switch (account.loginType) {
		case LOGIN_TYPE_COMMON: {
            String params = "";
            params += "tc_mfuncno=1400&tc_sfuncno=301";
            params += "&" + account.sessionKey;
            params += "&count=" + 999;
			HttpRequest.sendRequestPlain(requestGuard.appendReqSn("todayGather"), params, this);
			break;
		}
		default:
			break;
		}
		return true;
	}

	@Override
	public final boolean isHistoryAllowed() {
		return false;
	}
}
