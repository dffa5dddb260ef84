/*
 * Turns the reply to an entrust status query into a list of OrderStatusItem objects and hands it,
 * or an error, to an OrderStatusCallback. Replies and network errors are passed on only when
 * funcRegistry.checkReqSn accepts their serial number and a callback is set. Each row of the first
 * record table becomes one item.
 */
package cn.com.ralvilix.orderquery;

import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.ArrayList;

// 查询委托状态返回结果
public final class OrderStatusListener implements ResultListener {

    /**
     * Callers tag their requests through this counter so that checkReqSn accepts the replies.
     */
    public ReqSnCounter funcRegistry = new ReqSnCounter();
    public OrderStatusCallback callback;

    public OrderStatusListener(OrderStatusCallback callback) {
        this.callback = callback;
    }

    /**
     * 有网络错误
     */
    @Override
    public final void onError(String reqSn, ErrorCode errorCode) {
        if (funcRegistry.checkReqSn(reqSn)) {
            if (null != callback) {
                callback.onResponse(errorCode);
            }
        }
    }

    @Override
    public final void onResponse(String reqSn, RecordTable[] recordTables) {
        if (funcRegistry.checkReqSn(reqSn)) {
            if (null != callback) {
                // An empty table array is reported to onError as a parse error.
                if (0 != recordTables.length) {
                    final RecordTable orderRis = recordTables[0];
                    // A server-side error passes the header text to onError, and no list is built.
                    if (orderRis.isError()) {
                        callback.onError(orderRis.getHeader());
                    } else {
                        // 成功
                        final ArrayList<OrderStatusItem> orderList = new ArrayList<>();
                        // Rewinds and walks every row, so a table with no rows gives an empty list
                        // rather than an error.
                        orderRis.first();
                        while (!orderRis.isAfterEnd()) {
                            OrderStatusItem item = new OrderStatusItem();
                            item.status = orderRis.getString("status");
                            // status holds the raw code, and the ~status field holds its
                            // description text.
                            item.statusDesc = orderRis.getString("~status");
                            item.secuId = orderRis.getString("secuid");
                            item.market = orderRis.getString("market");
                            item.businessName = orderRis.getString("businame");

                            orderList.add(item);
                            orderRis.next();
                        }
                        // The list is delivered once, after the loop ends.
                        callback.onStatusList(orderList);
                    }
                } else {
                    callback.onError("结果解析错误");
                }
            }
        }
    }

    /**
     * Network failures arrive through onResponse, while onError carries only header or parse error
     * text.
     */
    public interface OrderStatusCallback {
        /**
         * 有网络错误
         *
         * @param errorCode netErrorCode
         */
        void onResponse(ErrorCode errorCode);

        /**
         * 错误 拿到头错误描述 或者 结果解析错误
         */
        void onError(String headerErrorDesc);

        /**
         * 委托查询状态成功
         *
         * @param orderStatusItems ArrayList
         */
        void onStatusList(ArrayList<OrderStatusItem> orderStatusItems);
    }
}
