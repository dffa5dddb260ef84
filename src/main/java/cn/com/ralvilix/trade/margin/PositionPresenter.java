/*
 * Requests transferable positions for the session's account and forwards each StockResultHandler
 * outcome to its PositionListener. Server errors go to onMessage, network errors to onError, login
 * expiry to onRetry and data to onPositionsLoaded.
 */
package cn.com.ralvilix.trade.margin;

import com.net.task.ErrorCode;

import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.f.l.contract.StockResultHandler;

import java.util.ArrayList;

/**
 * 查询持仓
 */

public final class PositionPresenter implements StockResultHandler.StockResultCallback {

    private final PositionListeners.PositionListener listener;
    private final LoginType session;

    // 响应回包
    private final StockResultHandler callback;

    public PositionPresenter(PositionListeners.PositionListener l, LoginType session) {
        this.listener = l;
        this.session = session;
        this.callback = new StockResultHandler(this);
    }

    @Override
    public void onError(String errorMessage) {
        listener.onMessage(errorMessage);
    }

    @Override
    public void onResponse(ErrorCode error) {
        listener.onError(error);
    }

    @Override
    public void onLoginExpired() {
        listener.onRetry();
    }

    @Override
    public void onPositions(ArrayList<Position> positions) {
        listener.onPositionsLoaded(positions);
    }

    // 执行网络请求
    public boolean requestPositions() {
        // Returns true only when a request was sent. A null account returns false with no message,
        // while a failed login check reports through onError and also returns false.
        LoginAccount a = AccountSession.getAccount(session);
        if (a != null) {
            String msg = LoginInfoChecker.checkLoginInfo(a.sessionKey);
            if (msg != null && msg.length() > 0) {
                onError(msg);
            } else {
                // 执行网络请求
                HttpRequest.sendRequestPlainWithHandler("TransferablePosition", "tc_mfuncno=1400&tc_sfuncno=546&" + a.sessionKey, callback);
                return true;
            }
        }

        return false;
    }

}
