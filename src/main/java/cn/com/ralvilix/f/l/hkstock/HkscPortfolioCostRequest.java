/*
 * Sends one paged query for function 1400/1572 under the current session, and the reply comes back
 * to this handler. The date arguments and the history flag are accepted but never placed in the
 * post body.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

import java.util.Calendar;

public final class HkscPortfolioCostRequest extends AbstractDateRangeHandler {

    public HkscPortfolioCostRequest(final Callback listener) {
        super(listener);
    }

    @Override
    public final boolean doQuery(LoginAccount lastLoginAccount, Calendar startDate, Calendar endDate, boolean history, int begin, int count, String key) {
        String queryPost = "";
        queryPost = queryPost + "tc_mfuncno=1400&tc_sfuncno=1572";
        queryPost = queryPost + "&" + lastLoginAccount.sessionKey;
        // Only the paging values from buildPageSuffix follow the session key, so the body is the
        // same for any start and end date.
        queryPost = queryPost + buildPageSuffix(begin, count, key);
        HttpRequest.sendRequestPlain(requestGuard.appendReqSn("hkscPortfoliocost"), queryPost, this);
        return true;
    }

    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }
}
