/*
 * Presenter for the quick-order form. It checks the session, queries maximum buy or sell amounts
 * when a 6-character code is entered or a price changes, and places orders through a
 * BaseTradeRequest that reports back to this object. priceReady, secuId and calcPrice link these
 * steps: onHqResult fills them, updatePrice needs them before it queries, and onOrderNumber clears
 * priceReady after a submission. When following is enabled, the order waits for an AddressQuery
 * lookup. It is then submitted from onAddress, onResult or onError with the saved price, amount
 * and session.
 */
package cn.com.ralvilix.trade.quickorder;

import android.util.Log;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade2.FollowInfo;
import cn.com.ralvilix.trade.order3.AddressQuery;
import cn.com.ralvilix.trade.order3.BaseTradeRequest;
import cn.com.ralvilix.trade.order3.TradeResultListener;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.core.util.QueryStrings;
import com.net.task.ErrorCode;

import java.util.EnumMap;

public class QuickOrderPresenter implements AddressQuery.AddressCallback, TradeResultListener, QuickOrderContract.QuickOrderViewCallback {

    /**
     * 0 means buy; any other value means sell.
     */
    protected final int bsFlag;
    protected final boolean priceWatchEnabled;
    protected final QuickOrderContract.QuickOrderPresenterCallback view;
    /**
     * The code last sent to the requester. A repeated code with an unchanged secuId is not queried
     * again.
     */
    protected String lastCode;
    protected final BaseTradeRequest requester;
    protected final LoginType loginType;

    /**
     * Set by onHqResult and cleared by onOrderNumber or by a code whose length is not 6.
     * updatePrice queries only while it is true.
     */
    protected boolean priceReady;
    /**
     * price, amount and accountParams are saved by followOrder for the deferred submitOrder after
     * the address lookup.
     */
    protected String price;
    private String amount;
    protected String accountParams;
    protected AddressQuery followRequester;
    protected final boolean followEnabled;
    /**
     * The price whose maximum amount was last requested. onPriceResult drops answers for other
     * prices, and both max-amount error callbacks clear it so the same price can be retried.
     */
    protected String calcPrice;
    protected String secuId;

    /**
     * Any text that Float.parseFloat rejects, including null, counts as not positive. For example,
     * "0.00" and "-1" give false, while "3.2" gives true.
     */
    protected static boolean isPositive(String priceText) {
        boolean positive;
        try
        {
            float price = Float.parseFloat(priceText);
            positive = price > 0;
        }
        catch (Exception e) {
            positive = false;
        }
        return positive;
    }

    public QuickOrderPresenter(QuickOrderContract.QuickOrderPresenterCallback view, BaseTradeRequest requester, LoginType loginType, int bsFlag, boolean priceWatchEnabled, boolean followEnabled) {
        this.view = view;
        this.requester = requester;
        this.loginType = loginType;
        this.bsFlag = bsFlag;
        this.priceWatchEnabled = priceWatchEnabled;
        this.followEnabled = followEnabled;
        // From this point on, every requester result arrives at this presenter.
        requester.setListener(this);
    }

    /**
     * Uses the saved price and amount, so it depends on followOrder having stored them first.
     */
    private void submitOrder(String accountParams) {
        if (bsFlag == 0) {
            this.requester.placeBuyOrder(this.price, this.amount, this.secuId, accountParams);
        } else {
            this.requester.placeSellOrder(this.price, this.amount, this.secuId, accountParams);
        }
    }

    @Override
    public final void onOrderResult(ErrorCode code) {
        view.onOrderStatus(code);
    }

    @Override
    public final void onQueryMaxAmountRaw(ErrorCode code) {
        view.showError(code.toString());
    }

    @Override
    public final void onOrderError(String err) {
        view.showMessage(err);
    }

    @Override
    public final void onPriceMaxAmountRaw(ErrorCode code) {
        calcPrice = null;
        view.onAmountNotAvailable();
    }

    /**
     * A follow lookup that ends with a code is only logged; the order still goes out with the
     * session string unchanged.
     */
    @Override
    public final void onResult(ErrorCode code) {
        Log.w("quickorder getfolowinfo", code.toString());
        submitOrder(this.accountParams);
    }

    @Override
    public final void onOrderNumber(String text) {
        lastCode = null;
        priceReady = false;
        view.showSubmitted(text);
    }

    @Override
    public final void onHqError(String err) {
        view.showError(err);
    }

    @Override
    public final void onError(String err) {
        // A lookup failure is handled like onResult: the error is logged and the order is sent
        // without an address.
        Log.w("quickorder getfolowinfo", err);
        submitOrder(this.accountParams);
    }

    @Override
    public final void onAddress(String addr) {
        // Adds the looked-up address as netaddr to the session string before submitting.
        String queryParams = QueryStrings.setParam(accountParams, "netaddr", addr);
        submitOrder(queryParams);
    }

    @Override
    public final void onMaxAmountError(String err) {
        calcPrice = null;
        view.onAmountNotAvailable();
    }

    public void updatePrice(String price) {
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account != null) {
            String warning;
            if ((warning = LoginInfoChecker.checkLoginInfo(account.sessionKey)) != null &&
                    warning.length() > 0) {
                view.showMessage(warning);
                return;
            }
            if (priceWatchEnabled) {
                // For example, with priceReady true and calcPrice "10.00", entering "10.00" sends
                // nothing, while "10.01" sends a query and becomes the new calcPrice.
                if (this.priceReady && this.secuId != null && !price.equals(calcPrice) && isPositive(price)) {
                    this.calcPrice = price;
                    if (this.bsFlag == 0)
                        requester.queryBuyMaxAmountAtPrice(price, this.secuId, account.sessionKey);
                    else
                        requester.querySellMaxAmountAtPrice(price, this.secuId, account.sessionKey);
                }
            }
        }
    }

    @Override
    public final boolean checkCode(String code, String market, String secuId) {
        boolean ret = false;
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account != null) {
            String warning;
            if ((warning = LoginInfoChecker.checkLoginInfo(account.sessionKey)) != null &&
                    warning.length() > 0) {
                view.showMessage(warning);
                return false;
            }

            // A code whose length is not 6 resets the form and forgets the last code. A new code,
            // or the same code under a different non-null secuId, starts a max-amount query and
            // returns true.
            if (code == null || code.length() != 6) {
                this.priceReady = false;
                this.lastCode = null;
                view.resetForm();
            } else if (!code.equals(this.lastCode) || (secuId != null && !secuId.equals(this.secuId))) {
                ret = true;
                this.lastCode = code;
                requester.setStockCode(code);
                if (this.bsFlag == 0)
                    requester.queryBuyMaxAmount(account.sessionKey);
               else {
                    requester.querySellMaxAmount(market, secuId, account.sessionKey);
                }
            }
        }
        return ret;
    }

    @Override
    public final void onHqResult(EnumMap<ResponseField, String> datum) {
        priceReady = true;
        // calcPrice is taken from the response so that onPriceResult accepts the matching price.
        // An empty SECUID falls back to the account's securities entry for the response market.
        calcPrice = datum.get(ResponseField.CALC_PRICE);
        this.secuId = datum.get(ResponseField.SECUID);

        if (this.secuId == null || this.secuId.length() == 0) {
            LoginAccount account = AccountSession.getAccount(loginType);
            if (account != null) {
                SecuItem secu = account.findSecu(datum.get(ResponseField.MARKET));
                if (secu != null) {
                    this.secuId = secu.secuId;
                }
            }
        }
        view.onCalcResult(datum);
    }

    @Override
    public final void onConfirmed() {
        // The confirm dialog is shown only once a secuId is known.
        if(this.secuId != null)
        view.showConfirmDialog(this.secuId);
    }

    @Override
    public final void onExchangeResult(EnumMap<StockField, Object> stock) {
        view.onQuoteInit(stock);
    }

    @Override
    public final void onPriceResult(EnumMap<ResponseField, String> datum) {
        String price = datum.get(ResponseField.CALC_PRICE);
        // Answers for any price other than the last requested one are ignored.
        if (this.calcPrice != null && this.calcPrice.equals(price))
            view.onMaxAmountChanged(datum.get(ResponseField.MAX_AMOUNT));
    }

    @Override
    public final void onStockInfo(EnumMap<StockField, Object> stockInfo) {

    }

    @Override
    public final int getCodeLength() {
        // Matches the 6-character check in checkCode.
        return 6;
    }

    @Override
    public final void onRefreshRequested() {

    }

    @Override
    public final void onReconnected() {

    }

    public void followOrder(String price, String amount, FollowInfo addr) {

        LoginAccount account = AccountSession.getAccount(loginType);
        if (account != null) {
            String warning;
            if ((warning = LoginInfoChecker.checkLoginInfo(account.sessionKey)) != null &&
                    warning.length() > 0) {
                view.showMessage(warning);
                return;
            }

            if (isPositive(price)) {
                // If following is disabled or the address is missing or invalid, the order goes
                // straight to the requester.
                if (followEnabled && addr != null && addr.isValid()) {
                    // the order is placed once the follow address has been looked up
                    this.price = price;
                    this.amount = amount;
                    this.accountParams = account.sessionKey;
                    if (this.followRequester == null) {
                        this.followRequester = new AddressQuery(this);
                    }
                    this.followRequester.load(account, addr);
                } else {
                    if (this.bsFlag == 0)
                        requester.placeBuyOrder(price, amount, this.secuId, account.sessionKey);
                    else
                        requester.placeSellOrder(price, amount, this.secuId, account.sessionKey);
                }
            }
        }
    }
}
