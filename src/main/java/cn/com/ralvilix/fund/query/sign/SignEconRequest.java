/*
 * Sends a sign request for one fund code and relies on SignQueryBase to interpret the reply. A
 * failed login check or an empty fund code is posted to onSignError after 500 ms on a Handler of
 * the calling thread, and nothing is sent. Otherwise the request id is tagged by the shared
 * checker, so onResponse accepts the reply.
 */
package cn.com.ralvilix.fund.query.sign;

import android.os.Handler;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.agreement.SignQueryBase;

public final class SignEconRequest extends SignQueryBase {

    public SignEconRequest(SignQueryCallback callback) {
        super(callback);
    }

    public final void requestSignEcon(final LoginAccount loginAccount, final String fundCode) {
        String sessionKey = (loginAccount != null ? loginAccount.sessionKey : "");
        final String message = LoginInfoChecker.checkLoginInfo(sessionKey);
        if (message != null && message.length() > 0) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onSignError(message);
                }
            }, 500L);
            return;
        }

        if (fundCode == null || fundCode.length() == 0) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onSignError("基金代码不能为空。");
                }
            }, 500L);
            return;
        }
        // Fixed function numbers plus the raw session key form the base; the sign parameters and
        // the fund code are then appended as they are.
        String params = "tc_mfuncno=1400&tc_sfuncno=248&" + sessionKey;
        params = params + "&signrisknotice=1&action=A&fundcode=" + fundCode;
        // The id is tagged with the same checker that onResponse consults through checkReqSn.
        HttpRequest.sendRequestPlain(checker.appendReqSn("signEcontract"), params, this);
    }
}
