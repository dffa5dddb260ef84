/*
 * Picks one of two order queries from the date range. When the inherited isSameDay puts begin and
 * end on one day, it sends sub-function 1548 tagged todayOrder with count=999. Otherwise it sends
 * 1568 tagged hisOrder, with the inherited date-range and paging suffixes. History is allowed.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;

import java.util.Calendar;

public final class OrderHistoryQuery extends AbstractDateQueryHandler {

    public OrderHistoryQuery(OnPageLoadListener listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar begin, Calendar end, boolean more, int region, int rows, String position) {
        if (isSameDay(begin, end)) {
            // The same-day request carries no paging parameters, so load-more returns false
            // without sending.
            if (more) return false;
            StringBuilder params = new StringBuilder("tc_mfuncno=1400&tc_sfuncno=1548");
            params.append("&").append(account.sessionKey);
            params.append("&count=999");
            HttpRequest.sendRequestPlain(requestGuard.appendReqSn("todayOrder"), params.toString(), this);
        } else {
            StringBuilder params = new StringBuilder("tc_mfuncno=1400&tc_sfuncno=1568");
            params.append("&").append(account.sessionKey);
            params.append(buildDateRange(begin, end));
            params.append(buildPageSuffix(region, rows, position));
            HttpRequest.sendRequestPlain(requestGuard.appendReqSn("hisOrder"), params.toString(), this);
        }
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return true;
    }
}
