/*
 * Credit-trading request builder using numeric credit flags, 6 for buying and 7 for selling:
 * 1400/503 for maximum quantities, 1400/549 for maximum quantities at a price and 1400/510 for
 * orders. Stock code, market and wd mode are fields of the BaseTradeRequest base; each method
 * builds a query string from them and sends it through HttpRequest with this object receiving the
 * result.
 */
package cn.com.ralvilix.f.l.contract;

import android.os.SystemClock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.trade.order3.BaseTradeRequest;

/**
 * 信用交易数量查询及委托, creditflag 6/7
 */
public final class CreditMaxAmountNumeric extends BaseTradeRequest {

    /**
     * wdSelect is passed straight to the base constructor and not kept here.
     */
    public CreditMaxAmountNumeric(boolean wdSelect) {
        super(wdSelect);
    }

    // 1400_503
    @Override
    public final void queryBuyMaxAmount(String accountMessage) {
        // Example with account "k=v", stock 600000, an empty scale code and wd mode off:
        // tc_mfuncno=1400&tc_sfuncno=503&k=v&creditflag=6&stkcode=600000.
        StringBuilder msg = new StringBuilder();
        msg.append("tc_mfuncno=1400&tc_sfuncno=503");
        msg.append("&").append(accountMessage);
        msg.append("&creditflag=6");
        msg.append("&stkcode=").append(stockCode);

        // The scale comes from the primary price type and is omitted when its code is null or
        // empty.
        String scale = SettingsHolder.getTradePreferences().primaryPriceType.code;
        if(scale != null && scale.length() > 0)
            msg.append("&scale=").append(scale);

        // iswd=1 appears only in wd mode; outside it the parameter is not sent at all.
        if(wdMode)
            msg.append("&iswd=").append(1);
        HttpRequest.sendRequest("QueryStockMaxAmount", msg.toString(), this);
    }

    @Override
    public final void querySellMaxAmount(String market, String secuid, String accountMessage) {
        StringBuilder msg = new StringBuilder();
        msg.append("tc_mfuncno=1400&tc_sfuncno=503");
        msg.append("&").append(accountMessage);
        // The sell query keeps function 503 and is told apart only by creditflag=7.
        msg.append("&creditflag=7");
        msg.append("&stkcode=").append(stockCode);

        // Empty or null market and secuid are left out rather than sent blank.
        if(market != null && market.length() > 0)
            msg.append("&market=").append(market);
        if(secuid != null && secuid.length() > 0)
            msg.append("&secuid=").append(secuid);

        // The sell side takes its scale from the secondary price type, not the primary one.
        String scale = SettingsHolder.getTradePreferences().secondaryPriceType.code;
        if(scale != null && scale.length() > 0)
            msg.append("&scale=").append(scale);

        if(wdMode)
            msg.append("&iswd=").append(1);
        HttpRequest.sendRequest("QueryStockMaxAmount", msg.toString(), this);
    }

    // 1400_510
    @Override
    public final void placeBuyOrder(String price, String qty,
                             String secuid, String accountMessage) {
        StringBuilder msg = new StringBuilder();
        msg.append("tc_mfuncno=1400&tc_sfuncno=510");
        msg.append("&").append(accountMessage);
        msg.append("&bsflag=B");
        msg.append("&creditflag=6");
        msg.append("&qty=").append(qty);
        msg.append("&stkcode=").append(stockCode);
        msg.append("&price=").append(price);
        msg.append("&market=").append(market);
        // secuid is dropped only when null; an empty value still produces &secuid=.
        if(secuid != null)
            msg.append("&secuid=").append(secuid);
        // ordertime is SystemClock.elapsedRealtime, milliseconds since boot, not wall-clock time.
        msg.append("&ordertime=").append(String.valueOf(SystemClock.elapsedRealtime()));

        // Orders are sent with sendRequestPlainWithHandler under the StockOrder tag, unlike the
        // queries.
        HttpRequest.sendRequestPlainWithHandler("StockOrder", msg.toString(), this);
    }

    @Override
    public final void queryBuyMaxAmountAtPrice(String price,
                                               String secuid, String accountMessage) {
        // Every parameter, including secuid and market, is concatenated as given without checks.
        final String queryRequest = "tc_mfuncno=1400&tc_sfuncno=549&" + accountMessage
                + "&creditflag=6"
                + "&stkcode=" + stockCode
                + "&market=" + market
                + "&secuid=" + secuid
                + "&price=" + price;

        // The price is part of the tag, so a query at 5.00 is tagged QueryMaxAmount_5.00.
        HttpRequest.sendRequest("QueryMaxAmount_" + price, queryRequest, this);
    }

    // 1400_510
    @Override
    public final void placeSellOrder(String price, String qty,
                              String secuid, String accountMessage) {
        StringBuilder msg = new StringBuilder();
        msg.append("tc_mfuncno=1400&tc_sfuncno=510");
        msg.append("&").append(accountMessage);
        msg.append("&bsflag=S");
        // Sell orders pair bsflag=S with creditflag=7.
        msg.append("&creditflag=7");
        msg.append("&qty=").append(qty);
        msg.append("&stkcode=").append(stockCode);
        msg.append("&price=").append(price);
        msg.append("&market=").append(market);
        if(secuid != null)
            msg.append("&secuid=").append(secuid);
        msg.append("&ordertime=").append(String.valueOf(SystemClock.elapsedRealtime()));

        HttpRequest.sendRequestPlainWithHandler("StockOrder", msg.toString(), this);
    }

    @Override
    public final void querySellMaxAmountAtPrice(String price,
                                                String secuid, String accountMessage) {
        final String queryRequest = "tc_mfuncno=1400&tc_sfuncno=549&" + accountMessage
                + "&creditflag=7"
                + "&stkcode=" + stockCode
                + "&market=" + market
                + "&secuid=" + secuid
                + "&price=" + price;

        HttpRequest.sendRequest("QueryMaxAmount_" + price, queryRequest, this);
    }
}
