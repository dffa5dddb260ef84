/*
 * Sends the order request and the maximum-quantity request for a limit sell. Both requests add
 * secuid only when it is non-empty, and neither sends a risk sign number. Replies are routed back
 * by StockOrderBase using the StockOrder and QueryStockMaxAmount name prefixes.
 */
package cn.com.ralvilix.trade.order;

import android.os.SystemClock;

import cn.com.ralvilix.account.query.HttpRequest;

public final class LimitSellOrder extends StockOrderBase {
    @Override
    public final void submitOrder(String quantity, String secuid, String riskSignNo, String extraParams) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1506");
        // extraParams goes in verbatim between ampersands, so it must already be key=value pairs
        // joined by "&".
        sb.append("&").append(extraParams);
        sb.append("&qty=").append(quantity);
        sb.append("&").append("stkcode").append("=").append(this.stockCode);
        if (secuid != null && secuid.length() > 0) {
            sb.append("&").append("secuid").append("=").append(secuid);
        }
        // ordertime is SystemClock.elapsedRealtime, milliseconds since boot, so it is not a
        // calendar time.
        sb.append("&").append("ordertime").append("=").append(String.valueOf(SystemClock.elapsedRealtime()));
        HttpRequest.sendRequestPlainWithHandler("StockOrder", sb.toString(), this);
    }


    @Override
    public final void queryMaxAmount(String secuid, String extraParams) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1505");
        sb.append("&").append(extraParams);
        sb.append("&").append("stkcode").append("=").append(this.stockCode);
        if (secuid != null && secuid.length() > 0) {
            sb.append("&").append("secuid").append("=").append(secuid);
        }
        HttpRequest.sendRequest("QueryStockMaxAmount", sb.toString(), this);
    }
}
