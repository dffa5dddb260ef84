/*
 * Sends the lof position request for one login type and operation type, and relays the three
 * result callbacks to a TradeListener. String errors become onMessage, position lists become
 * onListLoaded, and ErrorCode responses become onError. queryPosition is the entry point and
 * returns whether a request went out.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade.order.FundOperationType;
import cn.com.ralvilix.trade.order.OrderRequestWrapper;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.trade.TradeCallbacks;

import com.net.task.ErrorCode;

import java.util.ArrayList;

/**
 * 1507 lof position query
 *
 */
public final class PositionQuery implements
        cn.com.ralvilix.trade2.PositionQuery.Listener {
    private final TradeCallbacks.TradeListener listener;
    private final LoginType account;
    private final OrderRequestWrapper queryCallback;
    private final FundOperationType queryType;

    public PositionQuery(final TradeCallbacks.TradeListener listener, final LoginType account,
                         final FundOperationType queryType) {
        this.listener = listener;
        this.account = account;
        this.queryType = queryType;
        // The wrapper is given this object, which implements the position listener callbacks
        // below.
        queryCallback = new OrderRequestWrapper(this);
    }

    @Override
    public final void onError(final String message) {
        listener.onMessage(message);
    }

    @Override
    public final void onPositions(final ArrayList<Position> positions) {
        listener.onListLoaded(positions);
    }

    @Override
    public final void onResponse(final ErrorCode error) {
        listener.onError(error);
    }

    /**
     * Returns false with no callback when no account exists for the login type. Returns false
     * after reporting through onMessage when the login check returns text. The request is sent and
     * true is returned only when the check result is null or empty.
     */
    public final boolean queryPosition() {
        boolean success = false;
        final LoginAccount loginAccount = AccountSession.getAccount(account);
        if (loginAccount != null) {
            String err = LoginInfoChecker.checkLoginInfo(loginAccount.sessionKey);
            if (err == null || err.length() <= 0) {
                // The session key string is appended as-is into the parameters, followed by ywlx
                // set to the operation type's code.
                HttpRequest.sendRequestPlainWithHandler("LofPosition",
                        "tc_mfuncno=1400&tc_sfuncno=1507&"
                                + loginAccount.sessionKey + "&ywlx=" + queryType.code,
                        queryCallback);

                success = true;
            } else {
                onError(err);
            }
        }
        return success;
    }
}
