/*
 * Sends an entrust query for the selected account and chooses the request form by the date range.
 * A same-day range asks for today's orders with a fixed count of 999 and no paging. Any other
 * range sends a dated, paged history request. Replies come back to this handler through its base
 * class.
 */
package cn.com.ralvilix.orderquery;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler.OnPageLoadListener;

import java.util.Calendar;

// 委托查询
public final class OrderQuery extends AbstractDateQueryHandler {

    public OrderQuery(final OnPageLoadListener listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(LoginAccount selectedAccount, Calendar start, Calendar end, boolean queryHistory, int pageNo, int pageSize, String fieldname) {
        if (isSameDay(start, end)) {
            // For a same-day range with queryHistory set, it returns false and sends nothing.
            if (queryHistory) {
                return false;
            }
            final String query = "tc_mfuncno=1400&tc_sfuncno=1710&" + selectedAccount.sessionKey + "&count=999";
            HttpRequest.sendRequestPlain(requestGuard.appendReqSn("ttltodayOrder"), query, this);
        } else {
            // This uses a different function number and request tag from today's branch, so the
            // two kinds of reply can be told apart.
            final String query = "tc_mfuncno=1400&tc_sfuncno=1711&" + selectedAccount.sessionKey + buildDateRange(start, end) + buildPageSuffix(pageNo, pageSize, fieldname);
            HttpRequest.sendRequestPlain(requestGuard.appendReqSn("ttlhisOrder"), query, this);
        }
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return true;
    }
}
