/*
 * Chooses between two order queries by the date range. When start and end fall on the same day, it
 * asks for today's orders with function 1400/1724 and no paging. Otherwise it asks for history
 * with function 1400/1725, the date range and paging values. Each branch tags its request with its
 * own name, todayOrder or hisOrder.
 */
package cn.com.ralvilix.jzl;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;

import java.util.Calendar;

public final class JzlOrderListRequest extends AbstractDateQueryHandler {
    public JzlOrderListRequest(final OnPageLoadListener listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(LoginAccount lastLoginAccount, Calendar startDate, Calendar endDate,
                                          boolean history, int begin, int count, String key) {
        String queryPost;

        // isSameDay comes from the base class. A range from one date to that same date takes this
        // branch, while a two-day range takes the history branch below.
        if (isSameDay(startDate, endDate)) {
            // A history load over a single day returns false and sends nothing, because the today
            // query carries no dates or paging.
            if (history) {
                return false;
            }

            queryPost = "";
            queryPost = queryPost + "tc_mfuncno=1400&tc_sfuncno=1724";
            queryPost = queryPost + "&" + lastLoginAccount.sessionKey;
            HttpRequest.sendRequestPlain(this.requestGuard.appendReqSn("todayOrder"), queryPost, this);
        } else {
            queryPost = "";
            queryPost = queryPost + "tc_mfuncno=1400&tc_sfuncno=1725";
            queryPost = queryPost + "&" + lastLoginAccount.sessionKey;
            queryPost = queryPost + this.buildDateRange(startDate, endDate);
            queryPost = queryPost + buildPageSuffix(begin, count, key);
            HttpRequest.sendRequestPlain(this.requestGuard.appendReqSn("hisOrder"), queryPost, this);
        }

        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return true;
    }
}
