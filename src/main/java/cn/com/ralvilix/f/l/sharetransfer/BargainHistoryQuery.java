/*
 * Supplies the two requests that BargainDetailQuery issues: a dated, paged history query
 * (sub-function 356) and a one-shot query for today (sub-function 355). Both put the session key
 * after the function part. Both also send the request under a name tagged through
 * requestGuard.appendReqSn, with this object as the reply handler.
 */
package cn.com.ralvilix.f.l.sharetransfer;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.BargainDetailQuery;

import java.util.Calendar;

public final class BargainHistoryQuery extends BargainDetailQuery {
    public BargainHistoryQuery(AbstractDateQueryHandler.OnPageLoadListener listener){
        super(listener);
    }

    @Override
    protected final void queryHistory(LoginAccount loginAccount, Calendar fd, Calendar td, int page, int pageSize, String sort) {
        String query = "tc_mfuncno=1400&tc_sfuncno=356&" + loginAccount.sessionKey;
        // The date range and then the paging suffix are appended after the session key, both built
        // by base-class helpers.
        query += buildDateRange(fd, td);
        query += buildPageSuffix(page, pageSize, sort);
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("hisBargain"), query, this);
    }

    @Override
    protected final void queryToday(LoginAccount loginAccount) {
        String query = "tc_mfuncno=1400&tc_sfuncno=355&" + loginAccount.sessionKey;
        // The query for today has no paging and asks for up to 999 rows in one reply.
        query += "&count=999";
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("todayBargain"), query, this);
    }
}
