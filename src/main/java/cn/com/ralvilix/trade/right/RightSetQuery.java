/*
 * Submits a permission change built by the caller and reports the server's confirmation text.
 * submitRightSet checks the session, appends the session key to the given parameters, and sends
 * them with a fresh request serial. onResponse handles only replies whose serial checks out and
 * only when a listener is set. It reports a network error, a parse or server error header, or the
 * message field.
 */
package cn.com.ralvilix.trade.right;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.core.util.ReqSnCounter;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class RightSetQuery implements ResponseListener {
    public interface RightSetCallback {
        void onResult(ErrorCode errno);
        void onError(String errorMsg);
        void onMessage(String message);
    }

    protected ReqSnCounter urlHelper;
    private RightSetCallback listener;
    private String okKey;

    public RightSetQuery(RightSetCallback listener) {
        this.urlHelper = new ReqSnCounter();
        this.listener = listener;
        // Name of the response field read as the confirmation message.
        this.okKey = "~msgok";
    }

    @Override
    public final void onResponse(String reqSn, byte[] response, ErrorCode errno) {
        if (this.urlHelper.checkReqSn(reqSn) && this.listener != null) {
            if (errno != null) {
                this.listener.onResult(errno);
            } else {
                RecordTable rtb;

                try {
                    rtb = new RecordTable(response);
                } catch (Exception e) {
                    this.listener.onError("结果解析错误");
                    return;
                }
                // A table flagged as an error reports its header text as the message.
                if (rtb.isError()) {
                    this.listener.onError(rtb.getHeader());
                } else {
                    if (this.okKey != null && this.okKey.length() > 0) {
                        this.listener.onMessage(rtb.getString(this.okKey));
                    } else {
                        this.listener.onMessage("");
                    }
                }
            }
        }
    }

    public final boolean submitRightSet(LoginAccount loginAccount, String params) {
        String loginError = LoginInfoChecker.checkLoginInfo(loginAccount != null ? loginAccount.sessionKey : "");
        // Checks run in order, session first and then parameters. Either failure returns false
        // without sending.
        if (loginError != null && loginError.length() > 0) {
            if (this.listener != null) {
                this.listener.onError(loginError);
            }
            return false;
        } else if (params == null || params.length() == 0) {
            listener.onError("参数设置错误");
            return false;
        }
        // Example: params "a=1" becomes "a=1&" followed by the session key string.
        params += "&" + loginAccount.sessionKey;
        HttpRequest.sendRequestPlain(this.urlHelper.appendReqSn("rightsetsubmit"), params, this);
        return true;
    }
}
