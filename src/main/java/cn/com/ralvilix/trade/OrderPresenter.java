/*
 * Drives the order form through a BaseTradeRequest: it registers as that request's listener, turns
 * view actions into request calls after a session check, and passes results back to the view.
 * calcReady, lastCode, secuId and lastCalcPrice carry state between calls: checkCode starts a
 * max-amount query for a new code, onHqResult marks the calc as ready and records the price and
 * secuId, and onPriceChanged, requestCalc, setExpanded and stopAutoRefresh do nothing until then.
 * onOrderNumber clears that state, so the next check starts over. bsFlag 0 picks the buy calls;
 * any other value picks sell.
 */
package cn.com.ralvilix.trade;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order3.BaseTradeRequest;
import cn.com.ralvilix.trade.order3.TradeResultListener;
import cn.com.ralvilix.util.MessageFormatter;

import com.net.task.ErrorCode;

import java.util.EnumMap;

public class OrderPresenter implements TradeResultListener, TradeContract.Presenter {
    protected final int bsFlag;
    protected final LoginType accountProvider;
    protected final boolean enableCheck;
    protected final TradeContract.View view;
    protected final BaseTradeRequest tradeService;
    /**
     * secuId comes from onHqResult; lastCode is the last code queried; lastCalcPrice is the last
     * price queried, used to skip repeats and drop stale replies.
     */
    protected String secuId, lastCode, lastCalcPrice;
    protected boolean calcReady;

    public OrderPresenter(TradeContract.View view, BaseTradeRequest baseTradeRequest, LoginType loginType, int bs, boolean enableCheck) {
        this.view = view;
        this.tradeService = baseTradeRequest;
        this.accountProvider = loginType;
        this.bsFlag = bs;
        this.enableCheck = enableCheck;
        // From here on, results of this request arrive in this object's callbacks.
        baseTradeRequest.setListener(this);
    }

    /**
     * Any parse failure gives false, including null, because Float.parseFloat throws and the catch
     * takes any Exception; "0", "-1", "NaN" and "abc" give false, "0.01" gives true.
     */
    public static boolean isPositive(String value) {
        boolean result = false;

        try {
            float input = Float.parseFloat(value);
            if (input > 0) {
                result = true;
            }
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    @Override
    public boolean checkCode(String code, String exchangeInfo, String secuId) {
        boolean result = false;

        LoginAccount loginAccount = AccountSession.getAccount(accountProvider);
        if (loginAccount == null) {
            return false;
        }
        String loginError = LoginInfoChecker.checkLoginInfo(loginAccount.sessionKey);
        if (loginError != null && loginError.length() > 0) {
            view.showMessage(loginError);
            return false;
        }
        if (code == null || code.length() != 6) {
            // stopAutoRefresh must run before calcReady is cleared, because it acts only while
            // calcReady is true.
            stopAutoRefresh();
            calcReady = false;
            lastCode = null;
            view.resetForm();
        } else if (code.equals(lastCode) && (secuId == null || secuId.equals(this.secuId))) {
            if (calcReady) {
                requestCalc(true);
            }
        } else {
            lastCode = code;
            tradeService.setStockCode(code);
            // A buy query needs only the session; a sell query also passes the exchange info and
            // secuId.
            if (bsFlag == 0) {
                tradeService.queryBuyMaxAmount(loginAccount.sessionKey);
            } else {
                tradeService.querySellMaxAmount(exchangeInfo, secuId, loginAccount.sessionKey);
            }
            result = true;
        }
        return result;
    }

    @Override
    public final void onHqResult(EnumMap<ResponseField, String> responseEnumMap) {
        calcReady = true;
        lastCalcPrice = responseEnumMap.get(ResponseField.CALC_PRICE);
        secuId = responseEnumMap.get(ResponseField.SECUID);
        if (secuId == null || secuId.length() == 0) {
            LoginAccount loginAccount = AccountSession.getAccount(accountProvider);
            if (loginAccount != null) {
                SecuItem secuItem = loginAccount.findSecu(responseEnumMap.get(ResponseField.MARKET));
                if (secuItem != null) {
                    secuId = secuItem.secuId;
                }
            }
        }
        view.onCalcResult(responseEnumMap);
        requestCalc(false);
    }

    @Override
    public final void onQueryMaxAmountRaw(ErrorCode errorCode) {
        view.showError(MessageFormatter.errorMessage(errorCode));
    }

    @Override
    public void onPriceChanged(String price) {
        LoginAccount loginAccount = AccountSession.getAccount(accountProvider);
        if (loginAccount == null) {
            return;
        }
        String loginError = LoginInfoChecker.checkLoginInfo(loginAccount.sessionKey);
        if (loginError != null && loginError.length() > 0) {
            view.showMessage(loginError);
            return;
        }
        if (!enableCheck) {
            return;
        }
        if (!calcReady) {
            return;
        }
        if (secuId == null) {
            return;
        }
        if (price.equals(lastCalcPrice)) {
            return;
        }
        if (!isPositive(price)) {
            return;
        }
        lastCalcPrice = price;
        if (bsFlag == 0) {
            tradeService.queryBuyMaxAmountAtPrice(price, secuId, loginAccount.sessionKey);
        } else {
            tradeService.querySellMaxAmountAtPrice(price, secuId, loginAccount.sessionKey);
        }
    }

    @Override
    public void submitOrder(String price, String amount) {
        LoginAccount loginAccount = AccountSession.getAccount(accountProvider);
        if (loginAccount == null) {
            return;
        }
        String loginError = LoginInfoChecker.checkLoginInfo(loginAccount.sessionKey);
        if (loginError != null && loginError.length() > 0) {
            view.showMessage(loginError);
            return;
        }
        if (!isPositive(price)) {
            return;
        }

        if (bsFlag == 0) {
            tradeService.placeBuyOrder(price, amount, secuId, loginAccount.sessionKey);
        } else {
            tradeService.placeSellOrder(price, amount, secuId, loginAccount.sessionKey);
        }
    }

    @Override
    public final void onExchangeResult(EnumMap<StockField, Object> stockFieldObjectEnumMap) {
        view.onQuoteInit(stockFieldObjectEnumMap);
    }

    @Override
    public final void onStockInfo(EnumMap<StockField, Object> stockFieldObjectEnumMap) {
        view.setParams(stockFieldObjectEnumMap);
    }

    @Override
    public void onPriceResult(EnumMap<ResponseField, String> responseFieldStringEnumMap) {
        String calcPrice = responseFieldStringEnumMap.get(ResponseField.CALC_PRICE);
        if (lastCalcPrice != null && lastCalcPrice.equals(calcPrice)) {
            view.showMaxAmount(responseFieldStringEnumMap.get(ResponseField.MAX_AMOUNT));
        }
    }

    @Override
    public final void onPriceMaxAmountRaw(ErrorCode errorCode) {
        // Clearing lastCalcPrice lets the same price be queried again after a failure.
        lastCalcPrice = null;
        view.showMaxAmountError(MessageFormatter.errorMessage(errorCode));
    }

    @Override
    public final void onMaxAmountError(String message) {
        lastCalcPrice = null;
        view.showMaxAmountError(message);
    }

    @Override
    public final void onOrderResult(ErrorCode errorCode) {
        view.onOrderStatus(errorCode);
    }

    @Override
    public final void onOrderNumber(String orderNumber) {
        // Clearing lastCode and calcReady makes the next checkCode with the same code query again,
        // and halts calc requests until a new onHqResult.
        lastCode = null;
        calcReady = false;
        view.showSubmitted(orderNumber);
    }

    @Override
    public final void onHqError(String message) {
        view.showError(message);
    }

    @Override
    public final void onOrderError(String message) {
        view.showMessage(message);
    }

    @Override
    public final void setExpanded(boolean enabled) {
        if (calcReady) {
            if (enabled) {
                requestCalc(true);
            } else {
                tradeService.clearWdFlag();
            }
        }
    }

    @Override
    public final int getCodeLength() {
        // Matches the six-character check in checkCode.
        return 6;
    }

    @Override
    public final void onConfirmed() {
        view.showConfirmDialog(secuId);
        stopAutoRefresh();
    }

    @Override
    public final void onReconnected() {
        requestCalc(true);
    }

    @Override
    public final void onRefreshRequested() {
        requestCalc(true);
    }

    /**
     * Unlike the other entry points, a session error here returns without a message. The view's
     * isExpanded value goes to startQuery with the refresh flag.
     */
    protected final void requestCalc(boolean refresh) {
        LoginAccount account = AccountSession.getAccount(accountProvider);
        if (account == null) {
            return;
        }
        String loginError = LoginInfoChecker.checkLoginInfo(account.sessionKey);
        if (loginError == null || loginError.length() <= 0) {
            if (!calcReady) {
                return;
            }
            tradeService.startQuery(refresh, view.isExpanded(), account.sessionKey);
        }
    }

    @Override
    public final void stopAutoRefresh() {
        if (calcReady) {
            tradeService.stopAutoRefresh();
        }
    }
}
