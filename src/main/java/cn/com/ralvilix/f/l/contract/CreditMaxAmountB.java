/*
 * Credit-trading request builder for credit flag B on the buy side and b on the sell side, using
 * 1400/508 for maximum quantities, 1400/549 for maximum quantities at a given price and 1400/510
 * for orders. Every method concatenates the account message, the flag and the stockCode inherited
 * from BaseTradeRequest, adds market where that request carries it, and hands the string to
 * HttpRequest with this object as listener.
 */
package cn.com.ralvilix.f.l.contract;

import android.os.SystemClock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.trade.order3.BaseTradeRequest;

/**
 * 信用交易获取最大可买数量接口, creditflag B/b
 */
public final class CreditMaxAmountB extends BaseTradeRequest {

    /**
     * There is no wdSelect parameter for this variant: true is always passed to the base
     * constructor.
     */
    public CreditMaxAmountB() {
        super(true);
    }

    // 1400_508
    @Override
    public final void queryBuyMaxAmount(String accountMessage) {
        // Example with account "k=v", stock 000001, primary scale code 1 and wd mode on:
        // tc_mfuncno=1400&tc_sfuncno=508&k=v&creditflag=B&stkcode=000001&scale=1&iswd=1.
        StringBuilder msg = new StringBuilder();
        msg.append("tc_mfuncno=1400&tc_sfuncno=508");
        msg.append("&").append(accountMessage);
        msg.append("&creditflag=B");
        msg.append("&stkcode=").append(stockCode);

        // The buy side reads the primary price type; a null or empty code omits the scale
        // parameter.
        String scale = SettingsHolder.getTradePreferences().primaryPriceType.code;
        if(scale != null && scale.length() > 0)
            msg.append("&scale=").append(scale);

        if(wdMode)
            msg.append("&iswd=").append(1);
        HttpRequest.sendRequest("QueryStockMaxAmount", msg.toString(), this);
    }

    @Override
    public final void querySellMaxAmount(String market, String secuid, String accountMessage) {
        StringBuilder msg = new StringBuilder();
        msg.append("tc_mfuncno=1400&tc_sfuncno=508");
        msg.append("&").append(accountMessage);
        // The sell query keeps function 508 and differs only by the lower-case flag b.
        msg.append("&creditflag=b");
        msg.append("&stkcode=").append(stockCode);

        // market and secuid are sent only when non-empty, so either may be missing from this
        // query.
        if(market != null && market.length() > 0)
            msg.append("&market=").append(market);
        if(secuid != null && secuid.length() > 0)
            msg.append("&secuid=").append(secuid);

        // The sell side reads the secondary price type for its scale.
        String scale = SettingsHolder.getTradePreferences().secondaryPriceType.code;
        if(scale != null && scale.length() > 0)
            msg.append("&scale=").append(scale);

        if(wdMode)
            msg.append("&iswd=").append(1);
        HttpRequest.sendRequest("QueryStockMaxAmount", msg.toString(), this);
    }

    @Override
    public final void placeBuyOrder(String price, String qty, String secuid, String accountMessage) {
        StringBuilder msg = new StringBuilder();
        msg.append("tc_mfuncno=1400&tc_sfuncno=510");
        msg.append("&").append(accountMessage);
        msg.append("&bsflag=B");
        // Buy orders carry creditflag=B with bsflag=B; the sell order below carries b with
        // bsflag=S.
        msg.append("&creditflag=B");
        msg.append("&qty=").append(qty);
        msg.append("&stkcode=").append(stockCode);
        msg.append("&price=").append(price);
        msg.append("&market=").append(market);
        // Only null omits secuid; an empty string is still appended as &secuid=.
        if(secuid != null)
            msg.append("&secuid=").append(secuid);
        // ordertime is elapsed milliseconds since boot, counting sleep, rather than a calendar
        // time.
        msg.append("&ordertime=").append(String.valueOf(SystemClock.elapsedRealtime()));

        HttpRequest.sendRequestPlainWithHandler("StockOrder", msg.toString(), this);
    }

    // 1400_549
    @Override
    public final void queryBuyMaxAmountAtPrice(String price, String secuid, String accountMessage) {
        // Function 549 is the same for every credit flag in these builders; only creditflag
        // changes, here to B.
        final String queryRequest = "tc_mfuncno=1400&tc_sfuncno=549&" + accountMessage
                + "&creditflag=B"
                + "&stkcode=" + stockCode
                + "&market=" + market
                + "&secuid=" + secuid
                + "&price=" + price;

        // The tag embeds the price, e.g. QueryMaxAmount_8.20 for a price of 8.20.
        HttpRequest.sendRequest("QueryMaxAmount_" + price, queryRequest, this);
    }

    @Override
    public final void placeSellOrder(String price, String qty, String secuid, String accountMessage) {
        StringBuilder msg = new StringBuilder();
        msg.append("tc_mfuncno=1400&tc_sfuncno=510");
        msg.append("&").append(accountMessage);
        msg.append("&bsflag=S");
        msg.append("&creditflag=b");
        msg.append("&qty=").append(qty);
        msg.append("&stkcode=").append(stockCode);
        msg.append("&price=").append(price);
        msg.append("&market=").append(market);
        if(secuid != null)
            msg.append("&secuid=").append(secuid);
        msg.append("&ordertime=").append(String.valueOf(SystemClock.elapsedRealtime()));

        HttpRequest.sendRequestPlainWithHandler("StockOrder", msg.toString(), this);
    }

    // 1400_549
    @Override
    public final void querySellMaxAmountAtPrice(String price, String secuid, String accountMessage) {
        final String queryRequest = "tc_mfuncno=1400&tc_sfuncno=549&" + accountMessage
                + "&creditflag=b"
                + "&stkcode=" + stockCode
                + "&market=" + market
                + "&secuid=" + secuid
                + "&price=" + price;

        HttpRequest.sendRequest("QueryMaxAmount_" + price, queryRequest, this);
    }
}
