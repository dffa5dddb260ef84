/*
 * Backs the direct stock repayment form. For a 6-character stock code it queries the code's quote
 * and maximum amount through StockMaxAmountHandler. It then keeps the shareholder account (secuid)
 * from the reply and later places the repayment order under that account. lastStockCode and secuid
 * are shared between the query and order paths, so onConfirmed shows the confirmation only after a
 * max-amount reply has set secuid. Handler callbacks are forwarded to the view as quote data, calc
 * results, errors or the order number.
 */
package cn.com.ralvilix.trade.margin;

import java.util.EnumMap;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.contract.StockMaxAmountHandler;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.ResponseField;
import com.net.task.ErrorCode;

public final class RepayStockDirectlyPresenter implements StockMaxAmountHandler.Listener,
        RepayStockContract.Presenter {

    private final RepayStockContract.View view;
    private final LoginType session;
    private final StockMaxAmountHandler quoteFetcher;
    /**
     * Code of the latest query; a repeat of the same code sends no new query. It is cleared after
     * an order number arrives and whenever the code is invalid.
     */
    private String lastStockCode;
    /**
     * Reset to null for each new code and set in onMaxAmount.
     */
    private String secuid;

    public RepayStockDirectlyPresenter(RepayStockContract.View view, LoginType session) {
        this.view = view;
        this.session = session;
        quoteFetcher = new StockMaxAmountHandler(this);
    }

    @Override
    public final void onOrderRaw(ErrorCode error) {
        view.onOrderStatus(error);
    }

    @Override
    public final void onOrderError(String error) {
        view.showMessage(error);
    }

    @Override
    public final void onMaxAmountRaw(ErrorCode error) {
        view.showError(error.toString());
    }

    @Override
    public final void onOrderNo(String orderNo) {
        // Forgetting the code makes the next checkCode with the same code query again, refreshing
        // the maximum after the order.
        lastStockCode = null;
        view.showSubmitted(orderNo);
    }

    @Override
    public final void onMaxAmountError(String error) {
        view.showError(error);
    }

    @Override
    public final void submit(String amount) {
        LoginAccount userInfo = AccountSession.getAccount(session);
        // With no account for this login type, nothing is sent and no message is shown.
        if (userInfo != null) {
            String error = LoginInfoChecker.checkLoginInfo(userInfo.sessionKey);
            if (error != null && error.length() > 0) {
                view.showMessage(error);
            } else {
                // Sends the quantity with the secuid taken from the latest max-amount reply.
                quoteFetcher.placeOrder(amount, secuid, userInfo.sessionKey);
            }
        }
    }

    @Override
    public final boolean checkCode(String code, String price, String volume) {
        // True only when a new query was started by this call.
        boolean startQuery = false;
        LoginAccount userInfo = AccountSession.getAccount(session);
        if (userInfo != null) {
            String error = LoginInfoChecker.checkLoginInfo(userInfo.sessionKey);
            if (error != null && error.length() > 0) {
                view.showMessage(error);
            } else if (code != null && code.length() == 6) {
                if (!code.equals(lastStockCode)) {
                    lastStockCode = code;
                    secuid = null;
                    quoteFetcher.setStockCode(code);
                    quoteFetcher.queryMaxAmount(userInfo.sessionKey);
                    startQuery = true;
                }
            } else {
                lastStockCode = null;
                view.resetForm();
            }
        }
        return startQuery;
    }

    @Override
    public final int getCodeLength() {
        return 6;
    }

    @Override
    public final void onStockInfo(EnumMap<StockField, Object> stockInfoMap) {
        view.onQuoteInit(stockInfoMap);
    }

    @Override
    public final void onMaxAmount(EnumMap<ResponseField, String> maxAmountMap) {
        // The reply's SECUID is preferred. When it is null or empty, the account's holder for the
        // reply's MARKET is used; if no holder is found, secuid keeps the reply's value.
        secuid = maxAmountMap.get(ResponseField.SECUID);
        if (secuid == null || secuid.length() == 0) {
            LoginAccount userInfo = AccountSession.getAccount(session);
            if (userInfo != null) {
                SecuItem holder = userInfo.findSecu(maxAmountMap.get(ResponseField.MARKET));
                if (holder != null) {
                    secuid = holder.secuId;
                }
            }
        }
        // The view is updated whether or not a secuid was found.
        view.onCalcResult(maxAmountMap);
    }

    @Override
    public final void onRefreshRequested() {

    }

    @Override
    public final void onReconnected() {

    }

    @Override
    public final void onConfirmed() {
        // Without a secuid from a max-amount reply, no confirmation is shown.
        if (secuid != null) {
            view.showConfirmDialog(secuid);
        }
    }
}
