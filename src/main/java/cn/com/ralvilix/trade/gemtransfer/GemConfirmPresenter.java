/*
 * Checks the login, then sends the contact name, mobile, secuid and market to the
 * gemtransferconfirm endpoint. The handler's three outcomes go to GemConfirmView: a message
 * becomes an alert, an error text becomes an error dialog, and an error code becomes a failure.
 */
package cn.com.ralvilix.trade.gemtransfer;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.contract.GemTransferConfirmHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;

import com.net.task.ErrorCode;

public final class GemConfirmPresenter implements GemTransferConfirmHandler.Listener {
    GemConfirmView view;
    GemTransferConfirmHandler requester;

    public GemConfirmPresenter(GemConfirmView view) {
        requester = new GemTransferConfirmHandler(this);
        this.view = view;
    }

    public boolean execute(LoginAccount session, String linkman, String mobile, String secuid, String market) {
        if (session == null) {
            return false;
        }

        String error = LoginInfoChecker.checkLoginInfo(session.sessionKey);
        // A login error is shown as a dialog, and false tells the caller not to show progress.
        if (error != null && error.length() > 0) {
            view.showErrorDialog(error);
            return false;
        }

        String params = "tc_mfuncno=1400&tc_sfuncno=1602&" + session.sessionKey;
        // Each optional field is appended only when non-empty; for example, linkman "abc" with an
        // empty mobile adds "&linkman=abc" and no mobileno parameter.
        if (linkman != null && linkman.length() > 0) {
            params = params + "&linkman=" + linkman;
        }
        if (mobile != null && mobile.length() > 0) {
            params = params + "&mobileno=" + mobile;
        }
        if (secuid != null && secuid.length() > 0) {
            params = params + "&secuid=" + secuid;
        }
        if (market != null && market.length() > 0) {
            params = params + "&market=" + market;
        }
        HttpRequest.send("gemtransferconfirm", params, requester);
        return true;
    }

    @Override
    public void onMessage(String message) {
        view.showMessage(message);
    }

    @Override
    public void onError(String message) {
        view.showErrorDialog(message);
    }

    @Override
    public void onRaw(ErrorCode statusCode) {
        view.showFailure(statusCode);
    }

}
