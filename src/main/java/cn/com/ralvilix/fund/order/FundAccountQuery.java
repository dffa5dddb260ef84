/*
 * Sends a one-shot, unpaged account query for the current session and lets the base handler take
 * the reply. The date, index, page size and sort arguments are never read, and history mode is
 * refused.
 */
package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;

import java.util.Calendar;

public final class FundAccountQuery extends AbstractDateQueryHandler {
    public FundAccountQuery(OnPageLoadListener callback) {
        super(callback);
    }

    @Override
    public final boolean doQuery(LoginAccount account, Calendar begindate, Calendar enddate, boolean hasresult, int index, int pageSize, String sort) {
        // Once a result is loaded, later calls send nothing and return false, so the caller knows
        // no request went out.
        if (hasresult) return false;
        StringBuilder parambuf = new StringBuilder();
        parambuf.append("tc_mfuncno=1400&tc_sfuncno=1636&");
        parambuf.append(account.sessionKey);
        // The action name passes through requestGuard.appendReqSn before sending, and this handler
        // is the listener for the reply.
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("fund_accountquery"), parambuf.toString(), this);
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }
}
