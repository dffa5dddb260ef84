/*
 * Sends a single current-state query with a fixed count and no date range or paging. The dates,
 * offset, length and accounts arguments are ignored.
 */
package cn.com.ralvilix.f.l.request;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;

import java.util.Calendar;

public final class UnlockSellQuery extends AbstractDateQueryHandler {
    @Override
    public final boolean isHistoryAllowed() {
        return false;
    }

    @Override
    public final boolean doQuery(LoginAccount loginAccount, Calendar beginDate, Calendar endDate, boolean checkAllowed, int offset, int length, String accounts) {
        // History is not allowed, so a permission check returns false without sending. Otherwise
        // the request is sent with no login-type branch.
        if (checkAllowed) {
            return false;
        }

        String baseParams = "tc_mfuncno=1400&tc_sfuncno=282&" + loginAccount.sessionKey;
        baseParams += "&count=999";
        HttpRequest.sendRequestPlain(this.requestGuard.appendReqSn("wjjxsg"), baseParams, this);
        return true;
    }

    public UnlockSellQuery(OnPageLoadListener listener) {
        super(listener);
    }
}
