/*
 * Sends a sign request that needs no input beyond the session, and leaves the reply to
 * SignQueryBase. A failed login check is posted to onSignError after 500 ms and nothing is sent.
 * Otherwise the request id is tagged by the shared checker before sending.
 */
package cn.com.ralvilix.fund.query.sign;

import android.os.Handler;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.agreement.SignQueryBase;

public final class SignEyRequest extends SignQueryBase {

    public SignEyRequest(SignQueryCallback callback) {
        super(callback);
    }

    public final void requestSignEy(final LoginAccount loginAccount) {
        String sessionKey = (loginAccount != null ? loginAccount.sessionKey : "");
        final String message = LoginInfoChecker.checkLoginInfo(sessionKey);
        // new Handler() needs a Looper on the calling thread, so call this method from such a
        // thread, for example the main thread.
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

        String params = "tc_mfuncno=1400&tc_sfuncno=217&" + sessionKey;
        params = params + "&ectype=3&action=A";
        HttpRequest.sendRequestPlain(checker.appendReqSn("signEYds"), params, this);
    }
}
