/*
 * Trade detail query with separate requests for today and for history, both answered through the
 * map-based response path. doQuery sends a today request when both dates are the current day;
 * otherwise it sends a history request with the date range and paging suffix. Paging loads
 * (isLoading) are refused only for the today case. Common and credit logins use different function
 * numbers, and any other login type sends nothing.
 */
package cn.com.ralvilix.f.l.request;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;

import java.util.Calendar;

/**
 * 查询类型：
 * <p> 自定义日期查询 strdate yyyyMMdd
 */
public class BargainDetailQuery extends AbstractDateQueryHandler {
	
	public BargainDetailQuery(OnPageLoadListener callback) {
		super(callback);
	}
	
	@Override
	public final boolean doQuery(LoginAccount account, Calendar from, Calendar to, boolean isLoading, int queryIndex, int sortBy, String token) {
		if (AbstractCalendarQuery.isSameDay(from, to)) {
			if (isLoading) return false;
			queryToday(account);
		}
		else {
			queryHistory(account, from, to, queryIndex, sortBy, token);
		}
		// true is returned even when the login type matched neither case and nothing was sent.
		return true;
	}

	protected void queryToday(LoginAccount account) {
		String params = "";
		switch (account.loginType) {
		case LOGIN_TYPE_COMMON: {
			params += "tc_mfuncno=1400&tc_sfuncno=9";
			break;
		}
		case LOGIN_TYPE_CREDIT: {
			params += "tc_mfuncno=1400&tc_sfuncno=553";
			break;
		}
		default:
			return;
		}
		params += "&" + account.sessionKey;
        // The today request asks for up to 999 rows at once and carries no paging suffix.
        params += "&count=" + 999;
		HttpRequest.sendRequestPlain(requestGuard.appendReqSn("todayBargain"), params, this);
	}
	
	protected void queryHistory(LoginAccount account, Calendar from, Calendar to, int queryIndex, int sortBy, String startPage) {
        String params = "";
        switch (account.loginType) {
        case LOGIN_TYPE_COMMON: {
            params += "tc_mfuncno=1400&tc_sfuncno=10";
            break;
        }
        case LOGIN_TYPE_CREDIT: {
            params += "tc_mfuncno=1400&tc_sfuncno=518";
            break;
        }
        default:
            return;
        }
        params += "&" + account.sessionKey;
        params += AbstractDateQueryHandler.buildDateRange(from,to);
        params += AbstractDateQueryHandler.buildPageSuffix(queryIndex, sortBy, startPage);
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("hisBargain"), params, this);
	}

	@Override
	public final boolean isHistoryAllowed() {
		return true;
	}
}
