/*
 * Sends a deal query for the selected account and chooses one of two request forms by the date
 * range. When isSameDay(start, end) holds, it asks for today's deals with a fixed count of 999 and
 * no date or paging parameters. Any other range sends a dated, paged history request. Replies come
 * back to this handler.
 */
package cn.com.ralvilix.orderquery;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler.OnPageLoadListener;

import java.util.Calendar;

// 成交查询
public final class BargainOrderQuery extends AbstractDateQueryHandler {

    public BargainOrderQuery(final OnPageLoadListener listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(LoginAccount selectedAccount, Calendar start, Calendar end, boolean queryHistory, int pageNo, int pageSize, String fieldname) {
        if (isSameDay(start, end)) {
            // For a same-day range with queryHistory set, it returns false without sending, so the
            // caller learns no request went out.
            if (queryHistory) {
                return false;
            }
            final String query = "tc_mfuncno=1400&tc_sfuncno=1712&" + selectedAccount.sessionKey + "&count=999";
            HttpRequest.sendRequestPlain(requestGuard.appendReqSn("ttltodayBargainOrder"), query, this);
        } else {
            // This uses a different function number and request tag from today's branch, so the
            // two kinds of reply can be told apart.
            final String query = "tc_mfuncno=1400&tc_sfuncno=1713&" + selectedAccount.sessionKey + buildDateRange(start, end) + buildPageSuffix(pageNo, pageSize, fieldname);
            HttpRequest.sendRequestPlain(requestGuard.appendReqSn("ttlhisBargainOrder"), query, this);
        }
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return true;
    }
}
