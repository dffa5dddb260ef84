/*
 * Listener shared by stock queries and orders, routing each reply by the prefix of its query id.
 * Ids starting with "query" turn the first record table into a StockInfo for onStockInfo, and ids
 * starting with "order" turn it into an order number for onOrderSuccess. Each branch has its own
 * error and network-error callbacks, and ids with neither prefix get no callback.
 */
package cn.com.ralvilix.trade.order2;

import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class TradeResultHandler implements ResultListener {
    public interface Callback {
        void onQueryError(String msg);
        void onStockInfo(StockInfo stockInfo);

        void onOrderError(String msg);
        void onOrderSuccess(String orderNo);

        void onQueryResult(ErrorCode ret);
        void onOrderResult(ErrorCode ret);
    }

    private Callback callback;

    public TradeResultHandler(Callback callback) {
        this.callback = callback;
    }

    /**
     * A network failure is reported through onQueryResult or onOrderResult by the same prefix
     * rule; the callback is not null-checked here.
     */
    @Override
    public final void onError(String queryId, ErrorCode ret) {
        // Because "query" is tested first, an id starting with "query" never reaches the order
        // branch.
        if (queryId.startsWith("query")) {
            callback.onQueryResult(ret);
        } else if (queryId.startsWith("order")) {
            callback.onOrderResult(ret);
        }
    }

    @Override
    public final void onResponse(String queryId, RecordTable[] datas) {
        // Only the query branch checks the callback for null; the order branch below calls it
        // directly.
        if (queryId.startsWith("query")) {
            if (callback != null) {
                if (datas.length == 0) {
                    callback.onQueryError("结果解析错误");
                } else {
                    RecordTable data = datas[0];
                    if (data.isError()) {
                        callback.onQueryError(data.getHeader());
                    } else {
                        // All seven StockInfo fields come as strings from the first row of the
                        // first table.
                        final StockInfo s = new StockInfo();
                        s.stockCode = data.getString("stkcode");
                        s.stockName = data.getString("stkname");
                        s.market = data.getString("market");
                        s.secuId = data.getString("secuid");
                        s.maxStockQty = data.getString("maxstkqty");
                        s.errorInfo = data.getString("errorinfo");
                        s.calPrice = data.getString("calprice");
                        callback.onStockInfo(s);
                    }
                }
            }
        } else if (queryId.startsWith("order")) {
            if (datas.length == 0) {
                callback.onOrderError("结果解析错误");
            } else {
                RecordTable data = datas[0];
                if (data.isError()) {
                    callback.onOrderError(data.getHeader());
                } else {
                    // The order number is read from the "ordersno" column of the first table.
                    String orderNo = data.getString("ordersno");
                    callback.onOrderSuccess(orderNo);
                }
            }
        }
    }
}
