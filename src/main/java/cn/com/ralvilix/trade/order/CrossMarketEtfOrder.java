/*
 * Sends ETF fund order requests and maximum-quantity requests. The submit request adds the fund's
 * market details from marketInfo and the cross-market flag from marketType. Callers must set
 * marketInfo, marketType and the stock code before submitOrder, while the query needs only
 * stockCode and secuid. Order replies are read from the sno field of the first record table, not
 * from the ordersno field that the base class reads.
 */
package cn.com.ralvilix.trade.order;

import android.os.SystemClock;

import cn.com.ralvilix.account.query.HttpRequest;
import com.net.number.RecordTable;

public final class CrossMarketEtfOrder extends StockOrderBase {
    public EtfMarketInfo marketInfo;
    public EtfMarketType marketType;

    /**
     * This overrides the base handling only to change the order-number key; an empty array or an
     * error table still ends in onOrderError.
     */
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
        sb.append("tc_mfuncno=1400&tc_sfuncno=1531");
        sb.append("&").append(extraParams);
        sb.append("&orderqty=").append(quantity);
        sb.append("&ofcode=").append(marketInfo.ofCode);
        sb.append("&market=").append(marketInfo.market);
        sb.append("&linkmarket=").append(marketInfo.linkMarket);
        sb.append("&linksecuid=").append(marketInfo.linkSecuid);
        sb.append("&secumarket=").append(marketInfo.secuMarket);
        sb.append("&stkcode=").append(stockCode);
        // Unlike in the query, secuid and risksignsno are appended here even when they are empty.
        sb.append("&secuid=").append(secuid);
        // Sends "0" for SAMEMARKET and "1" for DIFFMARKET.
        sb.append("&").append("iscrossmarket").append("=").append(marketType.value);
        sb.append("&").append("risksignsno").append("=").append(riskSignNo);
        sb.append("&").append("ordertime").append("=").append(String.valueOf(SystemClock.elapsedRealtime()));
        HttpRequest.sendRequestPlainWithHandler("StockOrder", sb.toString(), this);

    }


    @Override
    public final void queryMaxAmount(String secuid, String extraParams) {
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1400&tc_sfuncno=1518");
        sb.append("&").append(extraParams);
        sb.append("&").append("stkcode").append("=").append(stockCode);
        if (secuid != null && secuid.length() > 0) {
            sb.append("&").append("secuid").append("=").append(secuid);
        }
        HttpRequest.sendRequest("QueryStockMaxAmount", sb.toString(), this);
    }
}
