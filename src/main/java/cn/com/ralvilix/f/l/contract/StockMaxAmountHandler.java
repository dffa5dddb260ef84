/*
 * Drives a two-step credit trade for a preset stock. queryMaxAmount asks for the maximum tradable
 * amount, and placeOrder sends the order; both use this handler. onError and onResponse route
 * replies by the fixed ids "QueryStockMaxAmount" and "StockOrder". The max-amount reply may also
 * carry a quote table, which is parsed into stock info, and its market value is stored for the
 * later order. setStockCode must therefore be called before either request, and placeOrder sends
 * whatever market the last successful max-amount reply stored.
 */
package cn.com.ralvilix.f.l.contract;

import android.os.SystemClock;
import android.util.Log;

import java.util.EnumMap;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.quote.QuoteUtil;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade2.ResponseParser;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

/**
 * 向交易端请求可交易股票信息，及下单等
 */
public final class StockMaxAmountHandler implements ResultListener {
    public interface Listener {
        void onOrderRaw(ErrorCode ec);
        void onMaxAmountRaw(ErrorCode ec);
        void onOrderError(String errorMsg);
        void onMaxAmountError(String errorMsg);

        void onStockInfo(EnumMap<StockField, Object> stkInfo);
        void onMaxAmount(EnumMap<ResponseField, String> fieldMap);
        void onOrderNo(String orderNo);
    }

    protected Listener listener;
    /**
     * Set by setStockCode and sent as stkcode by both requests.
     */
    protected String stockCode; // 查询委托的预设股票代码
    /**
     * Written only from a successful max-amount reply and read by placeOrder.
     */
    protected String market;

    public StockMaxAmountHandler(final Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void onError(String id, ErrorCode ec) {
        // Errors for any other id are ignored.
        switch (id) {
            case "QueryStockMaxAmount":
                Log.w(id, ec.toString());
                listener.onMaxAmountRaw(ec);
                break;
            case "StockOrder":
                Log.w(id, ec.toString());
                listener.onOrderRaw(ec);
                break;
        }
    }

    @Override
    public final void onResponse(String resultId, RecordTable[] tables) {
        switch (resultId) {
            case "QueryStockMaxAmount":
                if (tables.length == 0) {
                    listener.onMaxAmountError("结果解析错误");
                } else {
                    RecordTable t = tables[0];
                    // The quote table is any table whose status is "hq.zx"; if several match, the
                    // last one wins.
                    RecordTable zxhq=null;
                    for (RecordTable rt : tables) {
                        switch (rt.status) {
                            case "hq.zx":
                                zxhq = rt;
                                break;
                            default:
                                break;
                        }
                    }
                    // Stock info is reported even when no quote table exists, in which case it is
                    // empty, and even when the first table is an error.
                    EnumMap<StockField, Object> stkInfo = new EnumMap<>(StockField.class);
                    
                    if (zxhq != null){
                        QuoteUtil.parseQuoteFields(zxhq, stkInfo);                    
                    }

                    listener.onStockInfo(stkInfo);

                    // This check comes after onStockInfo, so the listener always gets stock info
                    // before the max-amount result or error.
                    if (t.isError()) {
                        Log.w(resultId, t.getHeader());
                        listener.onMaxAmountError(t.getHeader());
                    } else {
                        // Kept for placeOrder; an error reply does not reset it, so an earlier
                        // value stays.
                        market = t.getString("market"); // 保存后续下单时使用
                        EnumMap<ResponseField, String> fieldMap = ResponseParser.parseFields(t);
                        listener.onMaxAmount(fieldMap);
                    }
                }
                break;
            case "StockOrder":
                if (tables.length == 0) {
                    listener.onOrderError("结果解析错误");
                } else {
                    RecordTable t = tables[0];
                    if (t.isError()) {
                        Log.w(resultId, t.getHeader());
                        listener.onOrderError(t.getHeader());
                    } else {
                        // The order number comes from the "ordersno" field of the first table.
                        String orderNo = t.getString("ordersno");
                        listener.onOrderNo(orderNo);
                    }
                }
                break;
        }
    }

    /**
     * Must be called before queryMaxAmount and placeOrder, since both read stockCode.
     */
    public final void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    /**
     * account is appended as a raw parameter string, and creditflag=3 is fixed. For example,
     * account "k=v" with code "600000" gives "...&tc_sfuncno=508&k=v&creditflag=3&stkcode=600000".
     * This request uses sendRequest, while the order uses sendRequestPlainWithHandler.
     */
    public final void queryMaxAmount(String account) {
        String params = "tc_mfuncno=" + "1400" + "&tc_sfuncno=" + "508" + "&" +
                account + "&creditflag=3&stkcode=" + stockCode;
        HttpRequest.sendRequest("QueryStockMaxAmount", params, this);
    }

    /**
     * Builds a 1400/510 order with fixed bsflag=0w and creditflag=3, and inserts qry as a raw
     * parameter string. The first argument fills the qty parameter, followed by the stored
     * stockCode and market. secuid is added only when secu is non-null.
     */
    public final void placeOrder(final String price, final String secu, final String qry) {
        StringBuilder params = new StringBuilder();
        params.append("tc_mfuncno=1400&tc_sfuncno=510")
                .append("&").append(qry)
                .append("&bsflag=0w&creditflag=3")
                .append("&qty=").append(price)
                .append("&stkcode=").append(stockCode)
                .append("&market=").append(market);
        if (secu != null) {
            params.append("&secuid=").append(secu);
        }
        // ordertime is the device's elapsed milliseconds since boot, not wall-clock time.
        params.append("&ordertime=").append(String.valueOf(SystemClock.elapsedRealtime()));
        HttpRequest.sendRequestPlainWithHandler("StockOrder", params.toString(), this);
    }
}
