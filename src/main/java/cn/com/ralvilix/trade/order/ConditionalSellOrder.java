/*
 * Sends the order request and the maximum-quantity request for a conditional sell. The submit
 * request adds secuid and risksignsno only when they are non-empty. Replies return through
 * StockOrderBase, which routes them by the StockOrder and QueryStockMaxAmount name prefixes.
 */
package cn.com.ralvilix.trade.order;

import android.os.SystemClock;

import cn.com.ralvilix.account.query.HttpRequest;

public final class ConditionalSellOrder extends StockOrderBase {

    @Override
    public final void submitOrder(String quantity, String secuid, String riskSignNo, String extraParams) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1523");
        sb.append("&").append(extraParams);
        sb.append("&qty=").append(quantity);
        sb.append("&").append("stkcode").append("=").append(this.stockCode);
        if (secuid != null && secuid.length() > 0) {
            sb.append("&").append("secuid").append("=").append(secuid);
        }
        // Leaving riskSignNo null or empty leaves the risksignsno key out of the request entirely.
        if (riskSignNo != null && riskSignNo.length() > 0) {
            sb.append("&").append("risksignsno").append("=").append(riskSignNo);
        }
        sb.append("&").append("ordertime").append("=").append(String.valueOf(SystemClock.elapsedRealtime()));
        HttpRequest.sendRequestPlainWithHandler("StockOrder", sb.toString(), this);

    }


    /**
     * The secuid argument is accepted but not sent; the query carries only extraParams and
     * stkcode.
     */
    @Override
    public final void queryMaxAmount(String secuid, String extraParams) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1522");
        sb.append("&").append(extraParams);
        sb.append("&").append("stkcode").append("=").append(this.stockCode);
        HttpRequest.sendRequest("QueryStockMaxAmount", sb.toString(), this);
    }
}
