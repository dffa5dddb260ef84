/*
 * Sends the transfer-list query for a login, choosing the function pair by login type, and reports
 * problems to the callback inherited from LegacyResultHandler. A null login, a failed check or an
 * unknown login type calls onQueryError immediately, not after a delay. The request goes out with
 * this object as the handler under the tag "yztranslist".
 */
package cn.com.ralvilix.fund.trade.transfer;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.request.LegacyResultHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;

public final class TransferListRequest extends LegacyResultHandler {
    public TransferListRequest(LegacyQueryCallback callback) {
        super(callback);
    }

    /**
     * bankId is appended as "sno" only when it is non-empty; null or empty leaves it out.
     */
    public final void requestTransferList(LoginAccount loginInfo, String bankId) {
        if (loginInfo == null) {
            this.callback.onQueryError("没有登录信息");
        } else {
            final String errMsg = LoginInfoChecker.checkLoginInfo(loginInfo.sessionKey);
            if (errMsg != null && errMsg.length() > 0) {
                this.callback.onQueryError(errMsg);
            } else {
                StringBuilder sb = new StringBuilder();
                switch (loginInfo.loginType) {
                    case LOGIN_TYPE_COMMON:
                        sb.append("tc_mfuncno=1400&tc_sfuncno=22");
                        break;
                    case LOGIN_TYPE_CREDIT:
                        sb.append("tc_mfuncno=1400&tc_sfuncno=531");
                        break;
                    default:
                        // An unexpected login type gets the same message as a null login.
                        this.callback.onQueryError("没有登录信息");
                        return;
                }
                sb.append("&").append(loginInfo.sessionKey);
                if (bankId != null && bankId.length() > 0) {
                    sb.append("&sno=").append(bankId);
                }
                HttpRequest.sendRequestPlain("yztranslist", sb.toString(), this);

            }
        }
    }
}
