/*
 * Fetches the fund account's agreement state for a protocol-signing page when a retry is
 * triggered. onCreate builds a ProtocolQueryHandler bound to this fragment, so it must run before
 * onRetry. onRetry checks the session key with LoginInfoChecker and takes one of two paths: it
 * sends the "eFundAccountAgreeQuery" request through HttpRequest with the handler as receiver, or
 * it passes the checker's message to the handler's listener as an error.
 */
package cn.com.ralvilix.trade.econtract;

import android.os.Bundle;
import android.os.Handler;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.fund.query.sign.ProtocolQueryHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.trade.rightset.ProtocolSignFragment;

public final class FundAgreeFragment extends ProtocolSignFragment {
    private ProtocolQueryHandler agreeLoader;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agreeLoader = new ProtocolQueryHandler(this);
    }

    @Override
    protected final void onRetry() {
        // When no account is logged in for loginType, nothing is sent and nothing is reported, so
        // the page stays as it was.
        LoginAccount account = AccountSession.getAccount(loginType);

        if (account != null) {
            // Copied into a final local so the anonymous Runnable below can reach the handler.
            final ProtocolQueryHandler agreeLoader = this.agreeLoader;
            String sessionKey = "";
            if (account != null) sessionKey = account.sessionKey;
            // The check fails only when the result is non-null and non-empty; a null or
            // zero-length result lets the request go out.
            final String errMsg = LoginInfoChecker.checkLoginInfo(sessionKey);

            if (errMsg != null && errMsg.length() > 0) {
                // Report the login info problem to the loader after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        agreeLoader.listener.onError(errMsg);
                    }
                }, 500L);
            } else {
                // The session key is appended after the fixed parameters, and the response goes to
                // agreeLoader.
                HttpRequest.send("eFundAccountAgreeQuery",
                        "tc_mfuncno=1400&tc_sfuncno=1295&" + sessionKey,
                        agreeLoader);
            }
        }
    }
}
