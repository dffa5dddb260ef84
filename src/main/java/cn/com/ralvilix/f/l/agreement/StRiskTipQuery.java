/*
 * Requests a risk tip for a market and right type after a login check, and decodes every reply,
 * whatever its request name, with the inherited handleNoticeBytes.
 */
package cn.com.ralvilix.f.l.agreement;

import android.os.Handler;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.trade2.NoticeCallback;

import com.net.task.ErrorCode;

public final class StRiskTipQuery extends NoticeCallback {
    public StRiskTipQuery(NoticeCallback.Listener listener) {
        super(listener);
    }

    public final void queryRiskTip(LoginAccount account, String market, String righttype) {
        String sessionKey;
        // A null account is checked with an empty session key.
        if (account == null) {
            sessionKey = "";
        } else {
            sessionKey = account.sessionKey;
        }
        final String checkMsg = LoginInfoChecker.checkLoginInfo(sessionKey);
        if ((checkMsg != null) && (checkMsg.length() > 0)) {
            // On login failure nothing is sent, and the listener's onError runs about 500 ms later
            // through a Handler bound to the calling thread's Looper, so the caller's thread must
            // have one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onError(checkMsg);
                }
            }, 500L);
        } else {
            // securight is always 4 here, while market and righttype are placed into the string
            // exactly as given.
            String params = "tc_mfuncno=1400&tc_sfuncno=210&" + sessionKey + "&market=" + market + "&righttype=" + righttype + "&securight=4";
            HttpRequest.sendRequestPlain("queryStRiskTip", params, this);
        }
    }

    @Override
    public final void onResponse(String requestName, byte[] data, ErrorCode error) {
        handleNoticeBytes(data, error);
    }
}
