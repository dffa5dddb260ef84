/*
 * Sends one paged query for function 1400/1571 under the current session, and the reply comes back
 * to this handler. Dates and the history flag are not put into the body.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

import java.util.Calendar;

public final class NonSettlementListRequest extends AbstractDateRangeHandler {
    
    public NonSettlementListRequest(final Callback listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(LoginAccount lastLoginAccount, Calendar startDate, Calendar endDate, boolean history, int begin, int count, String key) {
        String queryPost = "";
        queryPost = queryPost + "tc_mfuncno=1400&tc_sfuncno=1571";
        queryPost = queryPost + "&" + lastLoginAccount.sessionKey;
        // The same paging suffix as the other list requests follows the session key, and no date
        // range is sent.
        queryPost = queryPost + buildPageSuffix(begin, count, key);
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("nonsettlementlist"), queryPost, this);
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return true;
    }
}
