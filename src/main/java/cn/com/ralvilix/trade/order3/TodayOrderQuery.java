/*
 * Queries today's orders for an account and sends under "quickQueyTodayOrder" with a count of 999.
 * The request can be limited to one stock code and to cancellable orders. getFuncQuery supplies
 * the sub-function by login type and subclasses can override it; a null or empty result stops the
 * request with an error.
 */
package cn.com.ralvilix.trade.order3;

import android.os.Handler;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.request.LegacyResultHandler;

public class TodayOrderQuery extends LegacyResultHandler {
    public TodayOrderQuery(LegacyQueryCallback callback) {
        super(callback);
    }

    public final void queryTodayOrders(String stkCode, String cancancel, final LoginAccount account) {

        // A null account returns without any callback.
        if (account == null) {
            return;
        }

        final String errorMsg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
        if (errorMsg != null && errorMsg.length() > 0) {
            // The session error is delivered 500 ms later through a Handler created on the calling
            // thread, which therefore needs a Looper; other errors are reported at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onQueryError(errorMsg);
                }
            }, 500);
            return;
        }

        String query = getFuncQuery(account);
        if (query == null || query.length() == 0) {
            callback.onQueryError("没有指定功能号");
            return;
        }

        query = query + "&" + account.sessionKey;

        // Only the exact value "1" adds cancancel; any other value, including null, leaves it out.
        if (cancancel != null && cancancel.equals("1")) {
            query += "&cancancel=" + cancancel;
        }
        query += "&count=999";

        if (stkCode != null && stkCode.length() > 0) {
            query += "&stkcode=" + stkCode;
        }

        HttpRequest.sendRequestPlain("quickQueyTodayOrder", query, this);
    }

    protected String getFuncQuery(LoginAccount account) {

        String query = null;
        switch (account.loginType) {
            case LOGIN_TYPE_COMMON:
                query = "tc_mfuncno=1400&tc_sfuncno=8";
                break;
            case LOGIN_TYPE_CREDIT:
                query = "tc_mfuncno=1400&tc_sfuncno=513";
                break;
        }

        return query;
    }

}
