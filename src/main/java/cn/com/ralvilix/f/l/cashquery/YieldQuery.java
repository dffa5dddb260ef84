/*
 * Requests cash-management yield records page by page through the date-query base, ignoring the
 * account and dates. doQuery builds the 1100/48 query from the paging values alone and sends it
 * asynchronously through StockRequests. execute stores two values on the base before delegating to
 * doQuery.
 */
package cn.com.ralvilix.f.l.cashquery;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.quote.StockRequests;

import java.util.Calendar;

/**
 * 现金管理使用的收益查询<br>
 * 永远不支持查询历史。
 */
public final class YieldQuery extends AbstractDateQueryHandler {
    public YieldQuery(final OnPageLoadListener listener) {
        super(listener);
    }

    /**
     * 现金管理收益查询
     */
    @Override
    public final boolean doQuery(LoginAccount account, Calendar startDate, Calendar endDate, boolean todayDone, int pageSize, int pageStart, String firstRecord) {
        // No session key or date range is added, so the same request goes out whatever account or
        // dates are passed; only buildPageSuffix varies it.
        final String url = "tc_mfuncno=1100&tc_sfuncno=48" + buildPageSuffix(pageSize, pageStart, firstRecord);
        StockRequests.queryAsync(requestGuard.appendReqSn("yield"), url, this);
        return true;
    }

    /**
     * @return 固定返回false.
     */
    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }

    @Override
    public final boolean execute(LoginAccount account, Calendar startDate, Calendar endDate, boolean todayDone, int pageSize, int pageStart, String firstRecord) {
        this.queryIndex = pageSize;
        this.queryParam = firstRecord;
        return doQuery(account, startDate, endDate, todayDone, pageSize, pageStart, firstRecord);
    }
}
