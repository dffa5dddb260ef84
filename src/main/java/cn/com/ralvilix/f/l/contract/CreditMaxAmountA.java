/*
 * Builds the credit-trading request strings for credit flag a on the buy side and A on the sell
 * side: maximum-quantity queries (1400/507), maximum quantities at a given price (1400/549) and
 * order placement (1400/510). Each method appends the account message and the stockCode and market
 * fields inherited from BaseTradeRequest, then sends the string through HttpRequest with this
 * object as the result listener. Queries use the tags QueryStockMaxAmount or QueryMaxAmount_ plus
 * the price, and orders use StockOrder.
 */
package cn.com.ralvilix.f.l.contract;

import android.os.SystemClock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.trade.order3.BaseTradeRequest;

/**
 * 信用交易获取最大可买数量接口, creditflag a/A
 */
public final class CreditMaxAmountA extends BaseTradeRequest{

    /**
     * wdSelect is only handed to the base constructor; wdMode, read below, is a base-class field.
     */
    public CreditMaxAmountA(boolean wdSelect) {
        super(wdSelect);
    }

    // 1400_507
    @Override
    public final void queryBuyMaxAmount(String accountMessage) {
        // Example with accountMessage "k=v", stock code 600000, an empty scale code and wdMode
        // off: tc_mfuncno=1400&tc_sfuncno=507&k=v&creditflag=a&stkcode=600000.
        StringBuilder msg = new StringBuilder();
        msg.append("tc_mfuncno=1400&tc_sfuncno=507");
        msg.append("&").append(accountMessage);
        msg.append("&creditflag=a");
        msg.append("&stkcode=").append(stockCode);

        // Buy-side queries take the scale from the primary price type; a null or empty code leaves
        // the scale parameter out entirely.
        String scale = SettingsHolder.getTradePreferences().primaryPriceType.code;
        if(scale != null && scale.length() > 0)
            msg.append("&scale=").append(scale);

        // iswd=1 is added only in wd mode; otherwise the parameter is absent rather than sent as
        // 0.
        if(wdMode)
            msg.append("&iswd=").append(1);
        HttpRequest.sendRequest("QueryStockMaxAmount", msg.toString(), this);
    }

    @Override
    public final void querySellMaxAmount(String market, String secuid, String accountMessage) {
        StringBuilder msg = new StringBuilder();
        msg.append("tc_mfuncno=1400&tc_sfuncno=507");
        msg.append("&").append(accountMessage);
        msg.append("&creditflag=A");
        msg.append("&stkcode=").append(stockCode);

        // market and secuid are optional for this query and are skipped when null or empty.
        if(market != null && market.length() > 0)
            msg.append("&market=").append(market);
        if(secuid != null && secuid.length() > 0)
            msg.append("&secuid=").append(secuid);

        // Sell-side queries use the secondary price type for the scale, unlike the buy-side query.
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
        msg.append("&creditflag=a");
        msg.append("&qty=").append(qty);
        msg.append("&stkcode=").append(stockCode);
        msg.append("&price=").append(price);
        msg.append("&market=").append(market);
        // Only null drops secuid; an empty string still yields a bare &secuid=.
        if(secuid != null)
            msg.append("&secuid=").append(secuid);
        // ordertime is milliseconds since device boot from SystemClock.elapsedRealtime, not a
        // wall-clock time.
        msg.append("&ordertime=").append(String.valueOf(SystemClock.elapsedRealtime()));

        // Orders go through sendRequestPlainWithHandler rather than sendRequest, under the
        // StockOrder tag.
        HttpRequest.sendRequestPlainWithHandler("StockOrder", msg.toString(), this);
    }

    // 1400_549
    @Override
    public final void queryBuyMaxAmountAtPrice(String price, String secuid, String accountMessage) {
        // secuid, market and price are concatenated unconditionally here, with no null or
        // emptiness checks.
        final String queryRequest = "tc_mfuncno=1400&tc_sfuncno=549&" + accountMessage
                + "&creditflag=a"
                + "&stkcode=" + stockCode
                + "&market=" + market
                + "&secuid=" + secuid
                + "&price=" + price;

        // The tag carries the price, so a price of 10.50 is sent as QueryMaxAmount_10.50 and
        // requests at different prices get distinct tags.
        HttpRequest.sendRequest("QueryMaxAmount_" + price, queryRequest, this);
    }

    @Override
    public final void placeSellOrder(String price, String qty, String secuid, String accountMessage) {
        StringBuilder msg = new StringBuilder();
        msg.append("tc_mfuncno=1400&tc_sfuncno=510");
        msg.append("&").append(accountMessage);
        msg.append("&bsflag=S");
        // Sell orders pair bsflag=S with the upper-case flag A; the letter's case is what
        // separates the two sides.
        msg.append("&creditflag=A");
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
                + "&creditflag=A"
                + "&stkcode=" + stockCode
                + "&market=" + market
                + "&secuid=" + secuid
                + "&price=" + price;

        HttpRequest.sendRequest("QueryMaxAmount_" + price, queryRequest, this);
    }

}
