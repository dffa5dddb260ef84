/*
 * Sends the fund investment query, which carries only the session key whatever the dates or
 * paging. When skipWarning is set, nothing is sent and false is returned. History queries are
 * reported as not allowed.
 */
package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import java.util.Calendar;

public final class InvestmentQueryTask extends AbstractDateRangeHandler {

    public InvestmentQueryTask(Callback callback) {
        super(callback);
    }

    @Override
    public boolean doQuery(LoginAccount account, Calendar from, Calendar to, boolean skipWarning, int page, int pageSize, String listname) {
        boolean success = true;
        if (skipWarning) {
            success = false;
        } else {
            String request = "tc_mfuncno=1400&tc_sfuncno=1627&" + account.sessionKey;
            HttpRequest.sendRequestPlain(requestGuard.appendReqSn("fund_investment_query"), request, this);
        }
        return success;
    }

    @Override
    public boolean isHistoryAllowed() {
        return false;
    }
}
