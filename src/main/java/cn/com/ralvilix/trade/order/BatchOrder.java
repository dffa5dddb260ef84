/*
 * Builds and sends the order request and the maximum-quantity request for an order type that
 * carries a second stock code, stockCodeIn, alongside the inherited stockCode. Each method builds
 * a query string from a fixed function-number prefix, the caller's extraParams and the codes. It
 * then passes the string to HttpRequest under a name whose prefix StockOrderBase uses to route the
 * reply to its listener.
 */
package cn.com.ralvilix.trade.order;

import android.os.SystemClock;

import cn.com.ralvilix.account.query.HttpRequest;

public final class BatchOrder extends StockOrderBase {
    /**
     * Both methods send this as stkcode_in without any check, so assign it before calling either
     * of them.
     */
    public String stockCodeIn;

    @Override
    public final void submitOrder(String quantity, String secuid, String riskSignNo, String extraParams) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1514");
        sb.append("&").append(extraParams);
        sb.append("&qty=").append(quantity);
        sb.append("&").append("stkcode").append("=").append(this.stockCode);
        if (secuid != null && secuid.length() > 0) {
            sb.append("&").append("secuid").append("=").append(secuid);
        }
        sb.append("&").append("stkcode_in").append("=").append(this.stockCodeIn);
        sb.append("&").append("ordertime").append("=").append(String.valueOf(SystemClock.elapsedRealtime()));
        HttpRequest.sendRequestPlainWithHandler("StockOrder", sb.toString(), this);
    }


    @Override
    public final void queryMaxAmount(String secuid, String extraParams) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1513");
        sb.append("&").append(extraParams);
        sb.append("&").append("stkcode").append("=").append(this.stockCode);
        if (secuid != null && secuid.length() > 0) {
            sb.append("&").append("secuid").append("=").append(secuid);
        }
        sb.append("&").append("stkcode_in").append("=").append(this.stockCodeIn);
        HttpRequest.sendRequest("QueryStockMaxAmount", sb.toString(), this);
    }

}
