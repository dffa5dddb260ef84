/*
 * Reports the result of an order submission to an OrderSubmitCallback. The result is a network
 * error, server or parse error text, or the entrust number the server returned. Replies are
 * handled only when funcRegistry.checkReqSn accepts their serial number and a callback is set.
 * Only the first row of the first record table is read.
 */
package cn.com.ralvilix.orderquery;

import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class OrderSubmitListener implements ResultListener {

    /**
     * The sender tags the submission through this counter so that checkReqSn accepts the reply.
     */
    public final ReqSnCounter funcRegistry = new ReqSnCounter();
    public final OrderSubmitCallback callback;

    public OrderSubmitListener(OrderSubmitCallback callback) {
        this.callback = callback;
    }

    /**
     * 网络错误
     */
    @Override
    public final void onError(String reqSn, ErrorCode errorCode) {

        if (funcRegistry.checkReqSn(reqSn)) {
            if (null != callback) {
                callback.onOrderNetError(errorCode);
            }
        }
    }

    @Override
    public final void onResponse(String reqSn, RecordTable[] recordTables) {
        if (funcRegistry.checkReqSn(reqSn)) {
            if (null != callback) {
                // An empty table array goes to onOrderError as a parse error.
                if (0 != recordTables.length) {
                    final RecordTable orderRis = recordTables[0];
                    // A server-side error passes the table header text to onOrderError.
                    if (orderRis.isError()) {
                        callback.onOrderError(orderRis.getHeader());
                    } else {
                        // 委托成功
                        orderRis.first();
                        // A successful reply with no rows still counts as success and passes an
                        // empty string, so onOrderNoReceived must handle an orderNo of "".
                        final String orderNo = orderRis.isAfterEnd() ? "" : orderRis.getString("ordersno");
                        callback.onOrderNoReceived(orderNo);
                    }
                } else {
                    callback.onOrderError("结果解析错误");
                }
            }
        }
    }

    /**
     * At most one method runs per accepted reply or error: onOrderNetError, onOrderError or
     * onOrderNoReceived.
     */
    public interface OrderSubmitCallback {
        /**
         * 网络错误
         */
        void onOrderNetError(ErrorCode errorCode);

        /**
         * 错误描述
         */
        void onOrderError(String msg);

        /**
         * 正常返回
         */
        void onOrderNoReceived(String orderNo);
    }
}
