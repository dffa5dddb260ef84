/*
 * Sends the quick-draw agreement signing request for a logged-in account and leaves reply handling
 * to SignQueryBase. When the login check fails, the callback's onSignError receives the message
 * 500 ms later and nothing is sent.
 */
package cn.com.ralvilix.f.l.cashquery;

import android.os.Handler;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.agreement.SignQueryBase;

public final class QuickDrawSignHandler extends SignQueryBase {
    public QuickDrawSignHandler(final SignQueryCallback callback) {
        super(callback);
    }

    /*
     * 签署快速取现协议 tc_mfuncno=1400 & tc_sfuncno=201 & session_key=SERVERID&fundcode=AA0007
     * &action=U&specialctrl=0
     */
    public final void signQuickDraw(final LoginAccount account) {
        // An absent account is checked as an empty key instead of null.
        String sessionKey = "";
        if (account != null) {
            sessionKey = account.sessionKey;
        }
        final String error = LoginInfoChecker.checkLoginInfo(sessionKey);
        if (error != null && error.length() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onSignError(error);
                }
            }, 500);
        } else {
            final StringBuilder builder = new StringBuilder();
            builder.append("tc_mfuncno=1400&");
            builder.append("tc_sfuncno=201&");
            builder.append(sessionKey)
                    .append("&fundcode=AA0007")
                    .append("&action=U&specialctrl=0");

            // Unlike the cash queries, the tag goes through checker.appendReqSn, so the reply
            // arrives under whatever tag that call returns rather than the bare
            // signQuickDrawProtocol.
            HttpRequest.sendRequestPlain(checker.appendReqSn("signQuickDrawProtocol"), builder.toString(), this);
        }
    }
}
