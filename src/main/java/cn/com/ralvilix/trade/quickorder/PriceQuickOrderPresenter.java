/*
 * A quick-order presenter that drives a StockOrderTrade requester. onStockInfo marks the price
 * ready, finds the securities account for the quote's market and pushes the quote to the view.
 * After that, updatePrice asks for the maximum amount at a price and followOrder submits the
 * order. Both first check the login session, then cast requester to StockOrderTrade, so the
 * requester must be one.
 */
package cn.com.ralvilix.trade.quickorder;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.trade2.FollowInfo;
import cn.com.ralvilix.trade.order3.BaseTradeRequest;
import cn.com.ralvilix.f.l.sharetransfer.ShareTransferItem;
import cn.com.ralvilix.f.l.sharetransfer.StockInfo;
import cn.com.ralvilix.f.l.sharetransfer.StockOrderTrade;
import cn.com.ralvilix.core.util.LoginInfoChecker;

import java.util.ArrayList;

public final class PriceQuickOrderPresenter extends QuickOrderPresenter implements StockOrderTrade.StockOrderCallback {
    @Override
    public final void onStockInfo(StockInfo info, ArrayList<ShareTransferItem> items) {
        // Setting this flag is what lets updatePrice send queries.
        this.priceReady = true;
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account != null) {
            SecuItem secu = account.findSecu(info.market);
            if (secu != null) {
                this.secuId = secu.secuId;
            }
        }
        ((QuickOrderViewContract.QuickOrderContractView) view).updateQuote(info);
    }

    @Override
    public final void onAuthRequired(String msg) {

    }

    @Override
    public final void followOrder(String price, String amount, FollowInfo addr) {
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account != null) {
            String warning;
            if ((warning = LoginInfoChecker.checkLoginInfo(account.sessionKey)) != null &&
                    warning.length() > 0) {
                view.showMessage(warning);
                return;
            }

            // bsFlag 0 maps to side 0B and any other value to 0S. An order with a non-positive or
            // unparsable price is dropped without a message.
            String side = this.bsFlag == 0 ? "0B" : "0S";
            if (isPositive(price)) {
                StockOrderTrade trader = (StockOrderTrade) this.requester;
                trader.submitOrder(price, amount, this.secuId, side, null, null, null, account.sessionKey);
            }
        }
    }

    @Override
    public final void updatePrice(String price) {
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account != null) {
            String warning;
            if ((warning = LoginInfoChecker.checkLoginInfo(account.sessionKey)) != null &&
                    warning.length() > 0) {
                // A session warning here only marks the amount unavailable; it does not show the
                // warning text.
                view.onAmountNotAvailable();
                return;
            }

            // A price equal to calcPrice is not queried again; for example, entering 10.5 twice
            // sends one query.
            if (this.priceReady && this.secuId != null && !price.equals(calcPrice) && isPositive(price)) {
                StockOrderTrade trader = (StockOrderTrade) this.requester;
                // Here bsFlag 1 maps to 0S and every other value to 0B.
                String bs = this.bsFlag == 1 ? "0S" : "0B";
                // when selling, the maximum amount is only queried once
                if (bs.equals("0S")) {
                    if (this.calcPrice != null && this.calcPrice.length() > 0) {
                        return;
                    }
                }
                // When onMaxAmountError or onPriceMaxAmountRaw clear calcPrice, a sell query is
                // allowed again.
                this.calcPrice = price;
                trader.queryMaxAmountByPrice(price, this.secuId, bs, account.sessionKey);
            }
        }
    }

    public PriceQuickOrderPresenter(QuickOrderViewContract.QuickOrderContractView view, BaseTradeRequest requester, LoginType loginType, int bsFlag, boolean priceWatchEnabled) {
        // Following is always disabled for this presenter.
        super(view, requester, loginType, bsFlag, priceWatchEnabled, false);
    }
}
