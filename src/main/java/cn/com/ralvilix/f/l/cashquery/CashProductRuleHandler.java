/*
 * Requests the cash product agreement text for a given agreement type and hands the reply to
 * NoticeCallback's byte handling. When the login check fails, the listener's onError gets the
 * message 500 ms later and nothing is sent.
 */
package cn.com.ralvilix.f.l.cashquery;

import android.os.Handler;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.trade2.NoticeCallback;

import com.net.task.ErrorCode;

public final class CashProductRuleHandler extends NoticeCallback {

    public CashProductRuleHandler(Listener callback) {
        super(callback);
    }

    /*
     * CashProductRuleQuery 现金管理类产品协议查询 tc_mfuncno=1400 &
     * tc_sfuncno=1298 & session_key=SERVERID&xylx=[协议类型]
     */
    public final void requestRule(final LoginAccount account, final int xylx) {
        // An absent account leaves the key empty, so the login check receives a string rather than
        // null.
        String sessionKey = "";
        if (account != null) {
            sessionKey = account.sessionKey;
        }
        final String error = LoginInfoChecker.checkLoginInfo(sessionKey);
        if (error != null && error.length() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            }, 500);
        } else {
            final StringBuilder builder = new StringBuilder();
            builder.append("tc_mfuncno=1400&");
            builder.append("tc_sfuncno=1298&");
            builder.append(sessionKey)
                    .append("&xylx=")
                    .append(xylx);

            // Unlike the other cash requests here, this one goes through sendRequestCompat, and
            // the query carries no ofcode, only the agreement type number.
            HttpRequest.sendRequestCompat("CashProductRuleQuery",
                    builder.toString(), this);
        }
    }

    @Override
    public final void onResponse(String tag, byte[] data, ErrorCode errorcode) {
        // The tag is not checked, so every reply delivered to this listener is treated as the
        // agreement notice.
        handleNoticeBytes(data, errorcode);
    }
}
