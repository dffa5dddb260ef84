/*
 * Fetches Hong Kong trades, choosing between a today query and a paged history query. When start
 * and end fall on the same day, it asks for today's trades, unless todayDone is set; in that case
 * it sends nothing and returns false. Otherwise it sends the history query with the date range and
 * paging suffix.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;

import java.util.Calendar;

/**
 * 港股成交展示查询
 * <br>
 * 获取成交历史
 * <br>如果startDate和endDate是同一天，且todayDone为true时，不发送请求，返回false.
 */
//港股成交展示查询，获取成交历史
public final class BargainQuery extends AbstractDateQueryHandler {
    public BargainQuery(final OnPageLoadListener l) {
        super(l);
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar startDate, Calendar endDate, boolean todayDone, int pageSize, int pageStart, String firstRecord) {
        if (isSameDay(startDate, endDate)) {
            if (todayDone) {
                return false;
            } else {
                // Today's query takes no paging values: it uses a fixed count of 999 and the
                // todayBargain tag instead of hisBargain.
                String url = "tc_mfuncno=1400&tc_sfuncno=1549&" + account.sessionKey + "&count=" + 999;
                HttpRequest.sendRequestPlain(requestGuard.appendReqSn("todayBargain"), url, this);
            }
        } else {
            String url = "tc_mfuncno=1400&tc_sfuncno=1564&" + account.sessionKey + buildDateRange(startDate, endDate);
            url += buildPageSuffix(pageSize, pageStart, firstRecord);
            HttpRequest.sendRequestPlain(requestGuard.appendReqSn("hisBargain"), url, this);
        }
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return true;
    }
}
