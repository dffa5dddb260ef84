/*
 * Sends one paged query for function 1400/1727 under the current session. Results reach an
 * OnPageLoadListener through AbstractDateQueryHandler, and the dates and history flag are not
 * sent.
 */
package cn.com.ralvilix.jzl;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;

import java.util.Calendar;

public final class JzlMortgageRateRequest extends AbstractDateQueryHandler {

    public JzlMortgageRateRequest(OnPageLoadListener listener) {
        super(listener);
    }

    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }

    @Override
    public final boolean doQuery(LoginAccount lastLoginAccount, Calendar startDate, Calendar endDate, boolean history, int begin, int count, String key) {
        String queryPost = "";
        queryPost = queryPost + "tc_mfuncno=1400&tc_sfuncno=1727";
        queryPost = queryPost + "&" + lastLoginAccount.sessionKey;
        // Unlike JzlOrderListRequest, this never branches on the dates: one function number serves
        // every call.
        queryPost = queryPost + buildPageSuffix(begin, count, key);
        HttpRequest.sendRequestPlain(this.requestGuard.appendReqSn("jzlmortgagerate"), queryPost, this);
        return true;
    }

}
