/*
 * Chooses between two order queries by date range. When from and to fall on the same day, it
 * requests today's orders with a fixed count of 999. Otherwise it requests history between the
 * dates, with the paging suffix built from page, prop and config. The boolean result reports
 * whether a request was sent.
 */
package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import java.util.Calendar;

public final class FundOrderHistoryQuery extends AbstractDateQueryHandler {
    public FundOrderHistoryQuery(AbstractDateQueryHandler.OnPageLoadListener listener) {
        super(listener);
    }

    @Override
    public boolean doQuery(LoginAccount account, Calendar from, Calendar to, boolean skipWarning, int page, int prop, String config) {
        boolean success = true;
        if (isSameDay(from, to)) {
            // skipWarning matters only on the same-day path, where it suppresses the request and
            // makes doQuery return false; a multi-day range is always sent.
            if (skipWarning) {
                success = false;
            } else {
                String request = "tc_mfuncno=1400&tc_sfuncno=1632&" + account.sessionKey;
                request += "&count=999";
                HttpRequest.sendRequestPlain(requestGuard.appendReqSn("fundtodayOrder"), request, this);
            }
        } else {
            String request = "tc_mfuncno=1400&tc_sfuncno=1633&" + account.sessionKey;
            request += buildDateRange(from, to);
            request += buildPageSuffix(page, prop, config);
            HttpRequest.sendRequestPlain(requestGuard.appendReqSn("fundhisOrder"), request, this);
        }
        return success;
    }

    @Override
    public boolean isHistoryAllowed() {
        return true;
    }
}
