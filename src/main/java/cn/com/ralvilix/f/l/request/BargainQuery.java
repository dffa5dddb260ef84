/*
 * Trade query for common logins only. It sends a today request when both dates are the current day
 * and a date-range request otherwise, each capped at 999 rows. It runs the login check again
 * itself, returning false without calling onError. It refuses every isLoading call, so no
 * follow-up pages are requested.
 */
package cn.com.ralvilix.f.l.request;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;

import java.util.Calendar;

/**
 * 查询类型：
 * <p> 自定义日期查询 strdate yyyyMMdd
 */
public final class BargainQuery extends AbstractDateQueryHandler {
	
	public BargainQuery(final OnPageLoadListener callback) {
		super(callback);
	}
	
	@Override
	public final boolean doQuery(final LoginAccount account,final Calendar from,final Calendar to,final boolean isLoading,final int queryIndex,final int sortBy,final String token) {
		final String dataMsg = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
		if (dataMsg != null && dataMsg.length() > 0) return false;
		boolean todayOnly = false;
		if (isSameDay(from, to)) todayOnly = true;
		if (todayOnly) {
			if (isLoading) return false;
			switch (account.loginType) {
			case LOGIN_TYPE_COMMON: {
                String params = "";
                params += "tc_mfuncno=1400&tc_sfuncno=302";
                params += "&" + account.sessionKey;
                params += "&count=" + 999;
				HttpRequest.sendRequestPlain(requestGuard.appendReqSn("todayBargain"), params, this);
				break;
			}
			default:
				break;
			}
		} else {
			if (isLoading) return false;
			switch (account.loginType) {
			case LOGIN_TYPE_COMMON: {
                String params = "";
                params += "tc_mfuncno=1400&tc_sfuncno=303";
                params += "&" + account.sessionKey;
				params += buildDateRange(from,to);
                // The history request carries no paging suffix, so sortBy and token do not reach
                // the server.
                params += "&count=" + 999;
				HttpRequest.sendRequestPlain(requestGuard.appendReqSn("hisBargain"), params, this);
				break;
			}
			default:
				break;
			}
		}
		// Also reached for other login types, which send nothing but still report true.
		return true;
	}

	@Override
	public final boolean isHistoryAllowed() {
		return true;
	}
}
