/*
 * Checks the current login, then sends one of two HTTP requests: one lists the user's stockholder
 * accounts, the other checks the transfer conditions for one chosen account. Both requests share
 * one StockholderStatusHandler, which reports back through this object's Listener methods. Each of
 * those callbacks passes its result straight to the GemCheckView. When the login check fails, the
 * view shows the message and false is returned, so the caller knows nothing was sent and shows no
 * progress indicator.
 */
package cn.com.ralvilix.trade.gemtransfer;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.trade2.RecordInfo;
import cn.com.ralvilix.f.l.contract.StockholderStatusHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class GemCheckPresenter implements StockholderStatusHandler.Listener {

    GemCheckView view;
    StockholderStatusHandler statusHandler;

    public GemCheckPresenter(GemCheckView view) {
        statusHandler = new StockholderStatusHandler(this);
        this.view = view;
    }

    /**
     * @param session 登录用户信息
     */
    public boolean loadStatus(LoginAccount session) {
        if (session == null) {
            return false;
        }
        // A non-empty string from checkLoginInfo is the error text to show; null or an empty
        // string lets the request go ahead.
        String errorStr = LoginInfoChecker.checkLoginInfo(session.sessionKey);
        if (errorStr != null && errorStr.length() > 0) {
            view.showMessage(errorStr);
            return false;
        }

        // The session key is appended as raw query text after the fixed function numbers, so it
        // must already be in name=value form.
        HttpRequest.send("stockholderstatus", "tc_mfuncno=1400&tc_sfuncno=1600&" + session.sessionKey, statusHandler);
        return true;
    }

    @Override
    public void onStockholderStatus(ArrayList<RecordInfo> stockholders, String tip) {
        view.showStockholders(stockholders, tip);
    }

    @Override
    public void onStatusRaw(ErrorCode statusCode) {
        view.showNetworkError(statusCode);
    }

    @Override
    public void onStatusError(String message) {
        view.showMessage(message);
    }

    @Override
    public void onTransferCondition(Notice notice, String title, String tip, String customerName) {
        view.onTransferSuccess(notice, title, tip, customerName);
    }

    //from cn.com.ralvilix.f.l.contract.StockholderStatusHandler.Listener
    @Override
    public void onTransferConditionError(String message) {
        view.showErrorDialog(message);
    }

    //from cn.com.ralvilix.f.l.contract.StockholderStatusHandler.Listener
    @Override
    public void onConditionRaw(ErrorCode statusCode) {
        view.showFailure(statusCode);
    }

    /**
     * Uses the same login check as loadStatus, but for the transfer-condition request of one
     * account.
     */
    public boolean checkTransfer(LoginAccount session, String secuid, String market) {
        if (session == null) {
            return false;
        }
        String errorStr = LoginInfoChecker.checkLoginInfo(session.sessionKey);
        if (errorStr != null && errorStr.length() > 0) {
            view.showMessage(errorStr);
            return false;
        }

        String params = "tc_mfuncno=1400&tc_sfuncno=1601&" + session.sessionKey;
        // Optional fields are appended only when non-empty; for example, secuid "A1" with an empty
        // market gives params ending in "&secuid=A1" and no market parameter.
        if (secuid != null && secuid.length() > 0) {
            params = params + "&secuid=" + secuid;
        }
        if (market != null && market.length() > 0) {
            params = params + "&market=" + market;
        }
        // The result comes back through the shared handler to the condition callbacks above.
        HttpRequest.send("gemtransfercondition", params, statusHandler);
        return true;
    }

}
