/*
 * Builds and sends the trade requests that BaseTradeRequest leaves abstract. Each method appends
 * query parameters to fixed function numbers and sends with this as the listener. Max-amount
 * queries use the key "QueryStockMaxAmount", per-price queries use "QueryMaxAmount_" plus the
 * price, and orders use "StockOrder", so the base class can route each reply. The per-price
 * queries and the orders read the inherited market field, which is set only when a max-amount
 * reply is handled.
 */
package cn.com.ralvilix.trade.order3;

import android.os.SystemClock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;

public final class StockTradeRequest extends BaseTradeRequest {
    public StockTradeRequest(final boolean b) {
        super(b);
    }

    /**
     * scale comes from the primary price type and is sent only when non-empty. iswd=1 follows the
     * wdMode value fixed in the constructor.
     */
    @Override
    public final void queryBuyMaxAmount(final String accountParams) {
        final StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=4");
        sb.append("&").append(accountParams);
        sb.append("&bsflag=B");
        sb.append("&stkcode=").append(stockCode);
        final String scale = SettingsHolder.getTradePreferences().primaryPriceType.code;
        if (scale != null && scale.length() > 0) {
            sb.append("&scale=").append(scale);
        }
        if (wdMode) {
            sb.append("&iswd=1");
        }
        sb.append("&version=1");
        HttpRequest.sendRequest("QueryStockMaxAmount", sb.toString(), this);
    }

    /**
     * market and secuid are optional here and are left out when null or empty. scale comes from
     * the secondary price type, unlike the buy query.
     */
    @Override
    public final void querySellMaxAmount(final String market, final String secuid, final String accountParams) {
        final StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=5");
        sb.append("&").append(accountParams);
        sb.append("&bsflag=S");
        sb.append("&stkcode=").append(stockCode);
        if (market != null && market.length() > 0) {
            sb.append("&market=").append(market);
        }
        if (secuid != null && secuid.length() > 0) {
            sb.append("&secuid=").append(secuid);
        }
        final String scale = SettingsHolder.getTradePreferences().secondaryPriceType.code;
        if (scale != null && scale.length() > 0) {
            sb.append("&scale=").append(scale);
        }
        if (wdMode) {
            sb.append("&iswd=1");
        }
        sb.append("&version=1");
        HttpRequest.sendRequest("QueryStockMaxAmount", sb.toString(), this);
    }

    @Override
    public final void queryBuyMaxAmountAtPrice(final String price, final String secuid, final String accountParams) {
        // The price is also put into the request key, so the reply handler can report which price
        // the result belongs to. Two queries for the same price share one key.
        final String params = "tc_mfuncno=1400&tc_sfuncno=1015&" + accountParams
                + "&stkcode=" + stockCode
                + "&price=" + price
                + "&market=" + market
                + "&secuid=" + secuid
                + "&bsflag=B&version=1";
        HttpRequest.sendRequest("QueryMaxAmount_" + price, params, this);
    }

    @Override
    public final void querySellMaxAmountAtPrice(final String price, final String secuid, final String accountParams) {
        final String params = "tc_mfuncno=1400&tc_sfuncno=1015&" + accountParams
                + "&stkcode=" + stockCode
                + "&price=" + price
                + "&market=" + market
                + "&secuid=" + secuid
                + "&bsflag=S&version=1";
        HttpRequest.sendRequest("QueryMaxAmount_" + price, params, this);
    }

    @Override
    public final void placeBuyOrder(final String price, final String qty, final String secuid, final String accountParams) {
        // secuid is left out only when null; an empty string is still sent as "secuid=". ordertime
        // uses milliseconds since boot. The base class handles the reply under "StockOrder".
        final StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=6");
        sb.append("&").append(accountParams);
        sb.append("&bsflag=B");
        sb.append("&qty=").append(qty);
        sb.append("&stkcode=").append(stockCode);
        sb.append("&price=").append(price);
        sb.append("&market=").append(market);
        if (secuid != null) {
            sb.append("&secuid=").append(secuid);
        }
        sb.append("&ordertime=").append(String.valueOf(SystemClock.elapsedRealtime()));
        HttpRequest.sendRequestPlainWithHandler("StockOrder", sb.toString(), this);
    }

    @Override
    public final void placeSellOrder(final String price, final String qty, final String secuid, final String accountParams) {
        // Builds the same request as placeBuyOrder, except that bsflag is S.
        final StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=6");
        sb.append("&").append(accountParams);
        sb.append("&bsflag=S");
        sb.append("&qty=").append(qty);
        sb.append("&stkcode=").append(stockCode);
        sb.append("&price=").append(price);
        sb.append("&market=").append(market);
        if (secuid != null) {
            sb.append("&secuid=").append(secuid);
        }
        sb.append("&ordertime=").append(String.valueOf(SystemClock.elapsedRealtime()));
        HttpRequest.sendRequestPlainWithHandler("StockOrder", sb.toString(), this);
    }
}
