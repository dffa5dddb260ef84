/*
 * Sits between the collateral transfer view and `CreditOrderHandler`, keeping two pieces of state:
 * the last code queried and the holder id. `checkCode` checks the login and, for a new six-digit
 * code, clears the holder id and queries the transferable amount. `onCollateralDetails` takes the
 * holder id from the response or from the account's holder for that market, then forwards the
 * result to the view. `onConfirmed` opens the confirmation only once a holder id is known, and
 * `onDialogMessage` submits the amount with that id and the session key.
 */
package cn.com.ralvilix.trade.margin;

import java.util.EnumMap;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.contract.CreditOrderHandler;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.ResponseField;
import com.net.task.ErrorCode;

public final class CollateralTransferPresenter implements CreditOrderHandler.CreditOrderListener, ContractDialogs.ContractDialogListener {
    private final CreditOrderHandler submitter;
    private final LoginType accountInfo;
    private final ContractDialogs.ContractDialogCallback view;

    /**
     * The last code a query was sent for; a repeat of it sends nothing. It is cleared after a
     * submission or an invalid code.
     */
    private String lastStockCode;
    /**
     * Null from a new code until `onCollateralDetails` fills it; `onConfirmed` does nothing while
     * it is null.
     */
    private String secuId;

    /**
     * The third argument receives the fragment's `bsFlag` and is passed to `CreditOrderHandler`
     * unchanged.
     */
    public CollateralTransferPresenter(final ContractDialogs.ContractDialogCallback view, final LoginType loginType, int orderMode) {
        this.view = view;
        this.accountInfo = loginType;
        this.submitter = new CreditOrderHandler(orderMode, this);
    }

    @Override
    public final void onOrderResult(final ErrorCode error) {
        this.view.onOrderStatus(error);
    }

    @Override
    public final void onOrderError(final String error) {
        this.view.showMessage(error);
    }

    @Override
    public final void onTransferAmountResult(final ErrorCode error) {
        // The `ErrorCode` is shown as its `toString` text in the inline error view.
        this.view.showError(error.toString());
    }

    @Override
    public final void onOrderNumber(final String orderNo) {
        // Clearing the code makes the next `checkCode` with the same code query again, which
        // refreshes the maximum after an order.
        lastStockCode = null;
        view.showSubmitted(orderNo);
    }

    @Override
    public final void onError(String message) {
        view.showError(message);
    }

    @Override
    public final void onDialogMessage(final String msg) {
        // With no account for this login type the call does nothing, and no callback reaches the
        // view.
        final LoginAccount account = AccountSession.getAccount(this.accountInfo);
        if (null != account) {
            // A non-empty result from `checkLoginInfo` is an error to show instead of submitting.
            final String errorMsg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            if (null != errorMsg && errorMsg.length() > 0) {
                this.view.showMessage(errorMsg);
            } else {
                this.submitter.submitOrder(msg, secuId, account.sessionKey);
            }
        }
    }

    @Override
    public final boolean checkCode(String stockCode, String stockName, String stockInfo) {
        boolean isChanged = false;
        final LoginAccount account = AccountSession.getAccount(this.accountInfo);
        if (null != account) {
            final String errorMsg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            if (null != errorMsg && errorMsg.length() > 0) {
                this.view.showMessage(errorMsg);
            } else {
                // Any code that is not exactly six characters, such as "60051", clears the
                // remembered code, resets the form and returns false.
                if (null == stockCode || stockCode.length() != 6) {
                    lastStockCode = null;
                    this.view.resetForm();
                } else {
                    // Checking "600519" twice sends one query: the second call matches
                    // `lastStockCode` and returns false.
                    if (!stockCode.equals(lastStockCode)) {
                        lastStockCode = stockCode;
                        // Clearing `secuId` stops a confirmation from using the holder of the
                        // previous code until the new details arrive.
                        secuId = null;
                        this.submitter.setStockCode(stockCode);
                        // The stock code is set on the handler before the query that uses it.
                        this.submitter.queryCollateralTransferAmount(account.sessionKey);
                        isChanged = true;
                    }
                }
            }
        }

        return isChanged;
    }

    @Override
    public final void onFundDetails(EnumMap<StockField, Object> quote) {
        this.view.onQuoteInit(quote);
    }

    @Override
    public final void onRefreshRequested() {
    }

    @Override
    public final void onCollateralDetails(EnumMap<ResponseField, String> res) {
        this.secuId = res.get(ResponseField.SECUID);
        // When the response has no holder id, the account's holder for the returned market is
        // used; if neither exists, `secuId` stays null.
        if (null == this.secuId || this.secuId.length() == 0) {
            final LoginAccount account = AccountSession.getAccount(this.accountInfo);
            if (account != null) {
                SecuItem secuItem = account.findSecu(res.get(ResponseField.MARKET));
                if (secuItem != null) {
                    this.secuId = secuItem.secuId;
                }
            }
        }
        // The view is updated even when `secuId` is still null.
        this.view.onCalcResult(res);
    }

    @Override
    public final void onConfirmed() {
        if (null != secuId) {
            this.view.showConfirmDialog(secuId);
        }
    }

    @Override
    public final int getCodeLength() {
        // Matches the six-character check in `checkCode`.
        return 6;
    }

    @Override
    public final void onReconnected() {
    }
}
