/*
 * Runs the share-transfer order form between its view and a StockOrderTrade service. checkCode
 * starts each stock: a six-character code is stored and sent for a buy or sell maximum, while
 * anything else stops refresh and resets the form. The service's onStockInfo then enables
 * calculation and picks the secuId for the stock's market. queryMaxAmountAtPrice sends price
 * queries with that id, and onPriceResult shows a reply only if it answers the last price sent.
 * Every request first needs a logged-in account whose session key passes LoginInfoChecker.
 */
package cn.com.ralvilix.trade.sharetransfer;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.sharetransfer.ShareTransferItem;
import cn.com.ralvilix.f.l.sharetransfer.StockInfo;
import cn.com.ralvilix.f.l.sharetransfer.StockOrderTrade;
import cn.com.ralvilix.trade.OrderPresenter;
import cn.com.ralvilix.trade2.ResponseField;

import java.util.ArrayList;
import java.util.EnumMap;

public final class PrestockOrderController extends OrderPresenter implements StockOrderTrade.StockOrderCallback, ShareTransferContract.ShareTransferPresenter {

    /**
     * Holds the qualify value of the last max-amount query sent, not a price; a different qualify
     * clears lastCalcPrice so the next call resends.
     */
    private String price;

    public PrestockOrderController(ShareTransferContract.ShareTransferView view, StockOrderTrade tradeService, LoginType loginType, int bsFlag, boolean isAuth) {
        super(view, tradeService, loginType, bsFlag, isAuth);
    }

    /**
     * Clears lastCalcPrice so the next queryMaxAmountAtPrice sends a query even for a price already
     * tried. secuId is replaced only when an account is logged in and has an entry for this
     * exchange; otherwise the earlier value stays.
     */
    @Override
    public void onStockInfo(StockInfo stockInfo, ArrayList<ShareTransferItem> data) {
        this.calcReady = true;
        this.lastCalcPrice = null;
        LoginAccount account = AccountSession.getAccount(this.accountProvider);
        if (account != null) {
            SecuItem sec = account.findSecu(stockInfo.market);
            if (sec != null)
                this.secuId = sec.secuId;
        }

        ((ShareTransferContract.ShareTransferView) this.view).onHoldingsLoaded(stockInfo, data);
    }

    /**
     * Sends at most one query per price, and nothing goes out until onStockInfo sets calcReady.
     * With bsFlag 1 it sends only while lastCalcPrice is empty: "10.00" is sent, but "10.50" is
     * not until a new qualify or onStockInfo clears it. With other flags, "10.00" then "10.50"
     * sends both, and a repeated "10.50" sends nothing. price must not be null.
     */
    public void queryMaxAmountAtPrice(String price, String qualify) {
        LoginAccount account = AccountSession.getAccount(this.accountProvider);
        if (account != null) {
            final String errMsg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            // A failed login check goes to the max-amount error slot; with no account nothing is
            // shown.
            if (errMsg != null && errMsg.length() > 0) {
                view.showMaxAmountError(errMsg);
            } else {
                if (this.price == null || !this.price.equals(qualify)) {
                    this.lastCalcPrice = null;
                }
                if (this.calcReady && !price.equals(this.lastCalcPrice)) {
                    if (isPositive(price)) {
                        if (this.bsFlag != 1 || (this.lastCalcPrice == null || this.lastCalcPrice.length() <= 0)) {
                            // Both values are recorded before sending, so onPriceResult can match
                            // the reply and later calls can skip duplicates.
                            this.lastCalcPrice = price;
                            this.price = qualify;
                            ((StockOrderTrade) tradeService).queryMaxAmountByPrice(price, this.secuId, qualify, account.sessionKey);
                        }
                    }
                }
            }
        }
    }
    public void submitOrder(String orderPrice, String orderQty, String market, String stockCode, String commission, String commModel) {
        LoginAccount account = AccountSession.getAccount(this.accountProvider);
        if (account != null) {
            final String errMsg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            if (errMsg != null && errMsg.length() > 0) {
                view.showMessage(errMsg);
            } else {
                // An order whose price fails isPositive is dropped without a message; secuId comes
                // from the last onStockInfo.
                if (isPositive(orderPrice)) {
                    ((StockOrderTrade) tradeService).submitOrder(orderPrice, orderQty, this.secuId, market, stockCode, commission, commModel, account.sessionKey);
                }
            }
        }
    }

    @Deprecated
    public void showMessage(String message) {
    }

    @Deprecated
    @Override
    public void submitOrder(String price, String amount) {
    }

    public void scheduleCalc() {
        requestCalc(false);
    }

    @Override
    public void onAuthRequired(String message) {
        ((ShareTransferContract.ShareTransferView)this.view).showAuthRequired(message);
    }

    @Override
    public boolean checkCode(String prodCode, String station, String orderType) {
        LoginAccount account = AccountSession.getAccount(this.accountProvider);
        if (account != null) {
            final String errMsg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            if (errMsg != null && errMsg.length() > 0) {
                view.showMaxAmountError(errMsg);
            } else {
                // Only a six-character code queries, e.g. "830001". A null code or "83000" takes
                // the reset path, which also clears calcReady, so price queries stop until the
                // next onStockInfo.
                if (prodCode != null && prodCode.length() == 6) {
                    this.lastCode = prodCode;
                    this.tradeService.setStockCode(prodCode);
                    // bsFlag 0 asks for the buy maximum; any other value asks for the sell maximum
                    // with station and orderType.
                    if (this.bsFlag == 0) {
                        tradeService.queryBuyMaxAmount(account.sessionKey);
                    } else {
                        tradeService.querySellMaxAmount(station, orderType, account.sessionKey);
                    }
                    return true;
                } else {
                    stopAutoRefresh();
                    this.calcReady = false;
                    this.lastCode = null;
                    view.resetForm();
                }
            }
        }

        // Returns true only when a query was sent; a failed login, no account and a bad code all
        // return false.
        return false;
    }

    @Override
    public void onPriceResult(EnumMap<ResponseField, String> data) {
        final String price = data.get(ResponseField.CALC_PRICE);
        // Replies for a price other than the last one sent are ignored, so a slow reply for an
        // older price cannot overwrite newer figures.
        if (this.lastCalcPrice != null && this.lastCalcPrice.equals(price)) {
            // MAX_AMOUNT goes through showMaxAmount; SellFragment shows it as the maximum that can
            // be sold.
            view.showMaxAmount(data.get(ResponseField.MAX_AMOUNT));
            ((ShareTransferContract.ShareTransferView)this.view).showFundAvailable(data.get(ResponseField.AVAILABLE_MONEY));
        }
    }
}
