/*
 * Sends two credit requests in one direction chosen at construction: queryCollateralTransferAmount
 * asks 1400/525 under the tag QueryCollateralMaxTransferAmount, and submitOrder sends a 1400/510
 * order under StockOrder. Replies return through onResponse and onError keyed by those tags and
 * become callbacks on a CreditOrderListener. setStockCode must be called before either request,
 * and submitOrder reuses the market stored from a successful 525 reply, so that query should be
 * answered first.
 */
package cn.com.ralvilix.f.l.contract;

import android.os.SystemClock;
import android.util.Log;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade2.ResponseParser;
import cn.com.ralvilix.quote.QuoteUtil;
import cn.com.ralvilix.quote.StockField;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.EnumMap;

public final class CreditOrderHandler implements ResultListener {

    public interface CreditOrderListener {
        void onOrderResult(ErrorCode task);
        void onOrderError(String error);
        void onTransferAmountResult(ErrorCode task);

        void onOrderNumber(String number);

        void onError(String error);
        void onFundDetails(EnumMap<StockField, Object> mapping);
        void onCollateralDetails(EnumMap<ResponseField, String> mapping);
    }

    /**
     * Sent verbatim as creditflag in the 525 query; in submitOrder 0 selects bsflag=0s with
     * creditflag=0 and any other value bsflag=0t with creditflag=1.
     */
    private final int direction;
    protected CreditOrderListener listener;

    public CreditOrderHandler(int creditDirection, CreditOrderListener handler) {
        this.direction = creditDirection;
        this.listener = handler;
    }

    @Override
    public final void onError(String task, ErrorCode item) {
        // Only the two tags this class sends are handled; each logs the error and passes the
        // ErrorCode to its own callback, and any other tag is dropped.
        switch(task){
            case "QueryCollateralMaxTransferAmount":
                Log.w(task, item.toString());
                listener.onTransferAmountResult(item);
                break;
            case "StockOrder":
                Log.w(task, item.toString());
                listener.onOrderResult(item);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResponse(String task, RecordTable[] result) {
        switch (task) {
            case "QueryCollateralMaxTransferAmount":
                if(result.length == 0)
                    listener.onError("\u7ed3\u679c\u89e3\u6790\u9519\u8bef");
                else {
                    // The first table holds the reply fields even though every table is scanned
                    // for quote data.
                    RecordTable rawResult = result[0];
                    RecordTable quoteTable = null;
                    // Each table is checked for status hq.zx; if several match, the last one wins.
                    for(RecordTable table : result)
                        switch (table.status){
                            case "hq.zx":
                                quoteTable = table;
                                break;
                            default:
                                break;
                        }

                    // Fund details are delivered before the error check, so the listener receives
                    // them even for an error reply, as an empty map when no hq.zx table came back.
                    EnumMap<StockField, Object> fundFields = new EnumMap<StockField, Object>(StockField.class);
                    if(quoteTable != null)
                        QuoteUtil.parseQuoteFields(quoteTable, fundFields);
                    listener.onFundDetails(fundFields);

                    if (rawResult.isError()) {
                        Log.w(task, rawResult.getHeader());
                        listener.onError(rawResult.getHeader());
                    } else {
                        // Stored for submitOrder, which appends it to the order request.
                        market = rawResult.getString("market");

                        EnumMap<ResponseField, String> quoteAliasFields = ResponseParser.parseFields(rawResult);
                        listener.onCollateralDetails(quoteAliasFields);
                    }
                }
                break;
            case "StockOrder":
                // An empty result goes to onOrderError with a fixed parse-error message, not to
                // onError.
                if(result.length == 0)
                    listener.onOrderError("\u7ed3\u679c\u89e3\u6790\u9519\u8bef");
                else {
                    RecordTable orderResult = result[0];
                    // An error header goes to onOrderError; on success the ordersno field is
                    // delivered as the order number.
                    if (orderResult.isError()) {
                        Log.w(task, orderResult.getHeader());
                        listener.onOrderError(orderResult.getHeader());
                    } else
                        listener.onOrderNumber(orderResult.getString("ordersno"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set through setStockCode and read by both request builders.
     */
    protected String stockCode;
    /**
     * Filled only from a successful 525 reply and null until then.
     */
    protected String market;

    public final void setStockCode(String code) {
        this.stockCode = code;
    }

    // QueryCollateralMaxTransferAmount----------------------------------------

    // 1400_525
    public final void queryCollateralTransferAmount(String accountMessage) {
        // Example with direction 1, stock 600000 and account "k=v":
        // tc_mfuncno=1400&tc_sfuncno=525&k=v&creditflag=1&stkcode=600000.
        String transferReq = "tc_mfuncno=1400&tc_sfuncno=525&" + accountMessage + "&creditflag=" + direction + "&stkcode=" + stockCode;
        HttpRequest.sendRequest("QueryCollateralMaxTransferAmount", transferReq, this);
    }

    // 1400_510, bsflag depends on the credit direction
    public final void submitOrder(String orderQty, String orderAttribute, String accountMessage) {
        StringBuilder msg = new StringBuilder();
        msg.append("tc_mfuncno=1400&tc_sfuncno=510");
        msg.append("&").append(accountMessage);
        msg.append("&qty=").append(orderQty);
        msg.append("&stkcode=").append(stockCode);
        msg.append("&market=").append(market);

        // orderAttribute is sent as secuid and omitted only when null.
        if(orderAttribute != null)
            msg.append("&secuid=").append(orderAttribute);
        // Example: direction 0 appends &bsflag=0s&creditflag=0, while direction 1 or 2 both append
        // &bsflag=0t&creditflag=1.
        if(direction == 0)
            msg.append("&bsflag=0s&creditflag=0");
        else
            msg.append("&bsflag=0t&creditflag=1");
        // ordertime is elapsed milliseconds since boot from SystemClock, not a wall-clock time.
        msg.append("&ordertime=").append(String.valueOf(SystemClock.elapsedRealtime()));

        HttpRequest.sendRequestPlainWithHandler("StockOrder", msg.toString(), this);
    }
}
