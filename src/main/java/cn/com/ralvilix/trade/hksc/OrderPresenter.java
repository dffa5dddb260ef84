/*
 * Drives a buy or sell order form: mode 0 buys and any other mode sells. It sits between an
 * OrderView and a TradeQuery model and receives the model's callbacks. A five-character code given
 * to checkCode sets the stock and asks for a maximum amount. onHqResult then records the price,
 * shareholder id and market, marks the query active and starts quote requests. Price edits request
 * a new maximum amount, and only the reply for the latest price is shown. Every call to the model
 * first looks up the session's LoginAccount and checks its session key.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.f.l.hkstock.OrderType;
import cn.com.ralvilix.f.l.hkstock.TradeQuery;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.Map;

public final class OrderPresenter implements TradeQuery.RateListener, OrderContract.QueryView {
    private final OrderContract.OrderView view;
    private final TradeQuery model;
    private final LoginType account;
    private final int mode;
    private final boolean autoCalc;
    /**
     * Set by onHqResult and cleared by onOrderNumber or an invalid code. Refreshes, expansion and
     * price recalculation do nothing while it is false.
     */
    private boolean queryActive;
    private String secuid;
    private String lastStockCode;
    private String market;
    /**
     * Holds the price of the latest maximum-amount request. Replies for any other price are
     * dropped, and errors set it to null so that the same price can be requested again.
     */
    private String calcPrice;

    public OrderPresenter(OrderContract.OrderView contract, TradeQuery tradeQuery, LoginType loginAccount, int tradeMode, boolean autoCalcAmount) {
        view = contract;
        model = tradeQuery;
        account = loginAccount;
        mode = tradeMode;
        autoCalc = autoCalcAmount;
        // The presenter registers itself in the constructor, so model callbacks can arrive as soon
        // as any query starts.
        tradeQuery.setListener(this);
    }

    /**
     * Does nothing, without any message, when the account is missing, the login check fails or no
     * query is active. The manual flag and the view's expansion state go to the model unchanged.
     */
    private void requestQuote(boolean manual) {
        LoginAccount loginAccount = AccountSession.getAccount(account);
        if (loginAccount != null) {
            String errmsg = LoginInfoChecker.checkLoginInfo(loginAccount.sessionKey);
            if (errmsg == null || errmsg.length() <= 0) {
                if (queryActive) {
                    model.startQuery(manual, view.isExpanded(), loginAccount.sessionKey);
                }
            }
        }
    }

    @Override
    public final void submitOrder(String price, String amount) {
        LoginAccount loginAccount = AccountSession.getAccount(account);
        if (loginAccount != null) {
            String errmsg = LoginInfoChecker.checkLoginInfo(loginAccount.sessionKey);
            if (errmsg != null && errmsg.length() > 0) {
                view.showMessage(errmsg);
                return;
            }
            // A price that is empty, non-numeric, zero or negative is dropped without any
            // message.
            if (!isPositiveNumber(price))
                return;
            // Mode 0 places a buy order; every other value places a sell order.
            if (mode == 0)
                model.placeBuyOrder(price, amount, secuid, loginAccount.sessionKey);
            else
                model.placeSellOrder(price, amount, secuid, loginAccount.sessionKey);
        }
    }

    @Override
    public final void onOrderNumber(String orderNo) {
        // Clearing the code makes the next checkCode call with the same code start a fresh query
        // instead of a refresh. queryActive stays false until the next onHqResult.
        lastStockCode = null;
        queryActive = false;
        view.showSubmitted(orderNo);
    }

    @Override
    public final void onOrderResult(ErrorCode errorCode) {
        view.onOrderStatus(errorCode);
    }

    @Override
    public final void onOrderError(String message) {
        view.showMessage(message);
    }

    @Override
    public final void onExchangeResult(EnumMap<StockField, Object> map) {
        view.onQuoteInit(map);
    }

    @Override
    public final void showOrderInfo(OrderType orderType) {
        model.orderType = orderType;
    }

    @Override
    public final void onPriceResult(EnumMap<ResponseField, String> enumMap) {
        String key = enumMap.get(ResponseField.CALC_PRICE);
        // Drops stale replies. If the price is typed as 10.5 and then 10.6, calcPrice is "10.6",
        // so a reply carrying CALC_PRICE "10.5" is ignored.
        if (calcPrice != null && calcPrice.equals(key)) {
            view.showPriceStep(enumMap);
        }
    }

    @Override
    public final void onStockInfo(EnumMap<StockField, Object> result) {
        view.showQuote(result);
    }

    @Override
    public final void onRefreshRequested() {
        requestQuote(true);
    }

    @Override
    public final void onReconnected() {
        requestQuote(true);
    }

    /**
     * Any parse failure, including a null string, is caught and gives false. For example, "12.3"
     * gives true, while "0", "-1" and "abc" give false, and "NaN" also fails because NaN > 0 is
     * false.
     */
    static boolean isPositiveNumber(String s) {
        boolean result = false;
        try {
            float value = Float.parseFloat(s);
            if (value > 0) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public final void pause() {
        // Auto refresh is stopped only when a query is active, matching the guard used when
        // starting it.
        if (queryActive) {
            model.stopAutoRefresh();
        }
    }

    @Override
    public final int getCodeLength() {
        // Matches the exact five-character length that checkCode requires before it starts a
        // query.
        return 5;
    }

    @Override
    public final void onConfirmed() {
        // The dialog receives the current shareholder id, which may be null if no onHqResult has
        // arrived yet.
        view.showConfirmDialog(secuid);
        pause();
    }

    @Override
    public final void setExpanded(boolean value) {
        // Expanding the view triggers a manual quote request and collapsing it clears the model's
        // flag. Both are skipped while no query is active.
        if (queryActive) {
            if (value) {
                requestQuote(true);
            } else {
                model.clearWdFlag();
            }
        }
    }

    @Override
    public final void onRatesLoaded(android.support.v4.util.ArrayMap<String, TradeQuery.RateInfo> rates) {
        // The rate is looked up by the market stored by the last onHqResult. If that market has no
        // entry, nothing is shown.
        TradeQuery.RateInfo info = rates.get(market);
        if (info != null) {
            if (mode == 0) {
                view.showExchangeRate(info.buyRate);
            } else {
                view.showExchangeRate(info.saleRate);
            }
        }
    }

    /**
     * Returns true only when a new stock query was started. A refresh, a failed login check or an
     * invalid code all return false.
     */
    @Override
    public final boolean checkCode(String code, String price, String qty) {
        boolean checked = false;

        LoginAccount loginAccount = AccountSession.getAccount(account);
        if (loginAccount != null) {
            String errmsg = LoginInfoChecker.checkLoginInfo(loginAccount.sessionKey);
            if (errmsg != null && errmsg.length() > 0) {
                view.showMessage(errmsg);
                return checked;
            }
            // only a complete five-character code starts a new query
            if (code != null && code.length() == 5) {
                // The same code, with a third argument that is null or equal to the current
                // secuid, only refreshes the quote. Any change re-queries the maximum amount.
                if (code.equals(lastStockCode) && (qty == null || qty.equals(secuid))) {
                    if (queryActive) {
                        requestQuote(true);
                    }
                } else {
                    lastStockCode = code;
                    model.setStockCode(code);
                    if (mode == 0) {
                        model.queryBuyMaxAmount(loginAccount.sessionKey);
                    } else {
                        // A sell query passes the given price and quantity through to the model,
                        // while a buy query needs only the session key.
                        model.querySellMaxAmount(price, qty, loginAccount.sessionKey);
                    }
                    checked = true;
                }
            } else {
                // Any code that is null or not five characters long stops refreshing, clears the
                // query state and resets the form.
                pause();
                queryActive = false;
                lastStockCode = null;
                view.resetForm();
            }
        }

        return checked;
    }

    @Override
    public final void onHqResult(EnumMap<ResponseField, String> enumMap) {
        queryActive = true;
        calcPrice = enumMap.get(ResponseField.CALC_PRICE);
        secuid = enumMap.get(ResponseField.SECUID);
        market = enumMap.get(ResponseField.MARKET);
        // When the reply carries no shareholder id, it is taken from the account's shareholder
        // entry for the reply's market, if one exists.
        if (secuid == null || secuid.length() == 0) {
            LoginAccount loginAccount = AccountSession.getAccount(account);
            if (loginAccount != null) {
                SecuItem secu = loginAccount.findSecu(market);
                if (secu != null) {
                    secuid = secu.secuId;
                }
            }
        }
        // The view gets the result first, and then a non-manual quote request follows, now allowed
        // because queryActive is true.
        view.onCalcResult(enumMap);
        requestQuote(false);
        LoginAccount loginAccount = AccountSession.getAccount(account);
        if (loginAccount != null) {
            Map<String, String> cache = SettingsHolder.getCacheMap();
            // prompt once per account that holds both HGT and SGT shareholder accounts
            if (mode == 0 && !cache.containsKey(loginAccount.accountId)) {
                int supportCount = 0;
                // Each loop stops at its first match, so supportCount reaches 2 exactly when the
                // account holds both an HGT entry and an SGT entry.
                for (SecuItem secuItem : loginAccount.secuList) {
                    if (MarketType.HGT.matchesCode(secuItem.market)) {
                        ++supportCount;
                        break;
                    }
                }
                for (SecuItem secuItem : loginAccount.secuList) {
                    if (MarketType.SGT.matchesCode(secuItem.market)) {
                        ++supportCount;
                        break;
                    }
                }
                if (supportCount > 1) {
                    String marketStr = enumMap.get(ResponseField.HKSC_SUPPORT_MARKET);
                    if (marketStr != null) {
                        // The prompt is skipped when "|" is the first or last character. "A|B"
                        // gives 1 and passes, and "|B" gives 0 and fails. With no "|" at all,
                        // indexOf gives -1, which passes unless the string is empty.
                        int splitPos = marketStr.indexOf("|");
                        if (splitPos != 0 && splitPos != marketStr.length() - 1) {
                            // The account id is stored and saved before the prompt is shown, so
                            // each account sees the prompt once.
                            cache.put(loginAccount.accountId, "");
                            SettingsHolder.saveCacheMap();
                            view.showMultiAccountPrompt();
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onHqError(String message) {
        view.showError(message);
    }

    @Override
    public final void onQueryMaxAmountRaw(ErrorCode errorCode) {
        view.showError(errorCode.toString());
    }

    @Override
    public final void onPriceMaxAmountRaw(ErrorCode errorCode) {
        // Clearing the price lets the same price be requested again after this error.
        calcPrice = null;
        view.showMaxAmountError(errorCode.toString());
    }

    @Override
    public final void onMaxAmountError(String message) {
        calcPrice = null;
        view.showMaxAmountError(message);
    }

    @Override
    public final void onPriceChanged(String price) {
        LoginAccount loginAccount = AccountSession.getAccount(account);
        if (loginAccount != null) {
            String errmsg = LoginInfoChecker.checkLoginInfo(loginAccount.sessionKey);
            if (errmsg != null && errmsg.length() > 0) {
                view.showMessage(errmsg);
                return;
            }
            // The login check runs first, so its message appears even when automatic calculation
            // is off.
            if (!autoCalc)
                return;
            if (!queryActive)
                return;
            // Nothing is calculated until a reply or an account lookup has set a shareholder id.
            if (secuid == null)
                return;
            // An unchanged or non-positive price sends no request. With calcPrice "10.5", the
            // price "10.5" is skipped, while "10.6" updates calcPrice before the request so that
            // onPriceResult accepts only that reply.
            if (!price.equals(calcPrice) && isPositiveNumber(price)) {
                calcPrice = price;
                if (mode == 0) {
                    model.queryBuyMaxAmountAtPrice(price, secuid, loginAccount.sessionKey);
                } else {
                    model.querySellMaxAmountAtPrice(price, secuid, loginAccount.sessionKey);
                }
            }
        }
    }
}
