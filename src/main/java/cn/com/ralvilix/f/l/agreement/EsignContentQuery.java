/*
 * Sends the e-sign engage content request after a login check, and passes every reply, whatever
 * its request name, to the inherited handleNoticeBytes.
 */
package cn.com.ralvilix.f.l.agreement;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.trade2.NoticeCallback;

import com.net.task.ErrorCode;

public final class EsignContentQuery extends NoticeCallback {
    public EsignContentQuery(NoticeCallback.Listener listener) {
        super(listener);
    }

    @Override
    public final void onResponse(String requestName, byte[] data, ErrorCode error) {
        handleNoticeBytes(data, error);
    }

    public final boolean queryEsignContent(LoginAccount account) {
        // A null account is checked with an empty session key. A non-empty check message goes to
        // the listener, if one is set, and false is returned with nothing sent.
        String checkMsg = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);

        if ((checkMsg != null) && (checkMsg.length() > 0)) {
            if (this.listener != null) {
                this.listener.onError(checkMsg);
            }
            return false;
        }
        // This request goes through sendRequestCompat, while the sibling handlers use
        // sendRequestPlain.
        HttpRequest.sendRequestCompat("queryEsignEngageContent", "tc_mfuncno=1400&tc_sfuncno=1621&" + account.sessionKey, this);
        return true;
    }
}
