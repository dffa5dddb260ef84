/*
 * Supplies the two order requests that OrderQuery issues: a dated, paged history query
 * (sub-function 354) and a one-shot query for today (sub-function 353). Each request string starts
 * with the session key. Each is sent under a name tagged through requestGuard.appendReqSn, with
 * this object handling the reply.
 */
package cn.com.ralvilix.f.l.sharetransfer;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.OrderQuery;

import java.util.Calendar;

public final class OrderHistoryQuery extends OrderQuery {
    public OrderHistoryQuery(AbstractDateQueryHandler.OnPageLoadListener listener){
        super(listener);
    }

    @Override
    protected final void sendHisOrder(LoginAccount loginAccount, Calendar fd, Calendar td, int page, int pageSize, String sort) {
        String query = "tc_mfuncno=1400&tc_sfuncno=354&" + loginAccount.sessionKey;
        // The date range and then the paging suffix follow the session key, built by base-class
        // helpers.
        query += buildDateRange(fd, td);
        query += buildPageSuffix(page, pageSize, sort);
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("hisOrder"), query, this);
    }

    @Override
    protected final void sendTodayOrder(LoginAccount loginAccount) {
        String query = "tc_mfuncno=1400&tc_sfuncno=353&" + loginAccount.sessionKey;
        // The query for today has no paging and asks for up to 999 rows at once.
        query += "&count=999";
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("todayOrder"), query, this);
    }
}
