/*
 * Runs position queries for one login type and one category, and forwards the outcome to a
 * TradeListener. queryPositions checks the session and starts a PositionQuery whose market set
 * depends on the category. PositionQuery then calls back onPositions, onError or onResponse. These
 * pass the outcome on to the listener as a list, a message or an error code.
 */
package cn.com.ralvilix.trade;

import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade2.PositionQuery;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumSet;

public final class PositionPresenter implements PositionQuery.Listener {
    private final TradeCallbacks.TradeListener callback;
    private final LoginType account;
    /**
     * 0 asks for the simple position request; 1, 2 and 3 ask for the market sets chosen in
     * queryPositions.
     */
    private final int queryType;
    private final PositionQuery queryExecutor;

    public PositionPresenter(TradeCallbacks.TradeListener callback, LoginType account, int queryType) {
        this.callback = callback;
        this.account = account;
        this.queryType = queryType;
        queryExecutor = new PositionQuery(this);
    }

    // PositionQuery.Listener impl

    @Override
    public final void onPositions(ArrayList<Position> positions) {
        switch (queryType) {
            case 2:
            case 3:
            case 0: {
                callback.onListLoaded(positions);
                break;
            }
            case 1: {
                // codes starting with 519 are left out of this category
                ArrayList<Position> filteredList = new ArrayList<>();
                // Example: "519001" is dropped and "600000" is kept.
                for (Position position : positions) {
                    if (!position.stockCode.startsWith("519")) {
                        filteredList.add(position);
                    }
                }
                callback.onListLoaded(filteredList);
                break;
            }
        }
    }

    @Override
    public final void onError(String message) {
        callback.onMessage(message);
    }

    @Override
    public final void onResponse(ErrorCode error) {
        callback.onError(error);
    }

    /**
     * Returns true only when a request was started. A missing account gives false with no
     * callback. A non-empty login check message goes to the listener's onMessage and also gives
     * false.
     */
    public final boolean queryPositions() {
        boolean canExecute = false;
        LoginAccount accountObj = AccountSession.getAccount(account);
        if (accountObj != null) {
            String errTxt = LoginInfoChecker.checkLoginInfo(accountObj.sessionKey);
            if (errTxt != null && errTxt.length() > 0) {
                onError(errTxt);
            } else {
                switch (queryType) {
                    case 0:
                        queryExecutor.requestPositionsSimple(accountObj);
                        break;
                    case 1:
                        // Category 1 asks for the SH and SZ A and B markets; categories 3 and 2
                        // ask for the SANBAN pair and the HGT/SGT pair.
                        queryExecutor.requestPositions(accountObj, EnumSet.of(MarketType.SH_A, MarketType.SH_B, MarketType.SZ_A, MarketType.SZ_B));
                        break;
                    case 3:
                        queryExecutor.requestPositions(accountObj, EnumSet.of(MarketType.SANBAN_A, MarketType.SANBAN_B));
                        break;
                    case 2:
                        queryExecutor.requestPositions(accountObj, EnumSet.of(MarketType.HGT, MarketType.SGT));
                        break;
                }
                canExecute = true;
            }
        }
        return canExecute;
    }

}
