/*
 * Submits a step signature through ServiceRouter, using the request-serial checker and the
 * callback that come from SignQueryBase. The session check reports failures through onSignError.
 */
package cn.com.ralvilix.trade.right;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.agreement.SignQueryBase;
import cn.com.ralvilix.network.ServiceRouter;

import com.net.task.ResponseListener;

public final class StepSignQuery extends SignQueryBase implements ResponseListener {
    public final boolean submitStepSign(LoginAccount loginAccount, String signature) {
        String loginError = LoginInfoChecker.checkLoginInfo(loginAccount != null ? loginAccount.sessionKey : "");
        if (loginError != null && loginError.length() > 0) {
            if (this.callback != null) {
                this.callback.onSignError(loginError);
            }
            return false;
        } else if (signature == null || signature.length() == 0) {
            this.callback.onSuccess(null);
            return false;
        }
        signature += "&" + loginAccount.sessionKey;
        ServiceRouter.routeCallback(this.checker.appendReqSn("rightstepsign"), signature, this);
        return true;
    }

    public StepSignQuery(SignQueryCallback callback) {
        super(callback);
    }
}
