/*
 * Sends the Hong Kong debt query for the account's session with a fixed count of 999, ignoring
 * dates and paging. Once todayDone is true, it sends nothing and returns false.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;

import java.util.Calendar;

/**
 * 港股负债查询
 * <br>永远不支持查询历史。
 */
//港股负债查询
public final class DebtQuery extends AbstractDateQueryHandler {
    public DebtQuery(final OnPageLoadListener listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar startDate, Calendar endDate, boolean todayDone, int pageSize, int pageStart, String firstRecord) {
        if (todayDone) {
            return false;
        }
        String url = "tc_mfuncno=1400&tc_sfuncno=1569&" + account.sessionKey + "&count=" + 999;
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("debt_query"), url, this);
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        // History is never offered, matching a query that takes no dates.
        return false;
    }
}
