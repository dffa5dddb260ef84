/*
 * Sends the order request and the maximum-quantity request for a fund-style order type, in which
 * the inherited stockCode is sent under the ofcode key. The submit request also sends the quantity
 * as orderqty. Order replies are read from the sno field of the first table instead of ordersno,
 * and query replies use the base class handling unchanged.
 */
package cn.com.ralvilix.trade.order;

import android.os.SystemClock;

import cn.com.ralvilix.account.query.HttpRequest;
import com.net.number.RecordTable;

public final class SecuOrderRequest extends StockOrderBase {
    @Override
    public final void handleOrderResult(RecordTable[] tables) {
        String orderNoKey = "sno";
        if (tables.length == 0) {
            this.listener.onOrderError("结果解析错误");
            return;
        }
        RecordTable recordTable = tables[0];
        if (recordTable.isError()) {
            this.listener.onOrderError(recordTable.getHeader());
            return;
        }
        this.listener.onOrderSuccess(recordTable.getString(orderNoKey));
    }


    @Override
    public final void submitOrder(String quantity, String secuid, String riskSignNo, String extraParams) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1529");
        sb.append("&").append(extraParams);
        sb.append("&orderqty=").append(quantity);
        sb.append("&ofcode=").append(this.stockCode);
        if (secuid != null && secuid.length() > 0) {
            sb.append("&").append("secuid").append("=").append(secuid);
        }
        // secuid and risksignsno are each sent only when they are non-empty.
        if (riskSignNo != null && riskSignNo.length() > 0) {
            sb.append("&").append("risksignsno").append("=").append(riskSignNo);
        }
        sb.append("&").append("ordertime").append("=").append(String.valueOf(SystemClock.elapsedRealtime()));
        HttpRequest.sendRequestPlainWithHandler("StockOrder", sb.toString(), this);
    }


    @Override
    public final void queryMaxAmount(String secuid, String extraParams) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1528");
        sb.append("&").append(extraParams);
        // The query sends the code as ofcode, not stkcode, which matches submitOrder.
        sb.append("&ofcode=").append(this.stockCode);
        if (secuid != null && secuid.length() > 0) {
            sb.append("&").append("secuid").append("=").append(secuid);
        }
        HttpRequest.sendRequest("QueryStockMaxAmount", sb.toString(), this);
    }
}
