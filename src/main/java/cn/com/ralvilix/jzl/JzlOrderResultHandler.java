/*
 * Reads the reply to an order submission and reports either an order number or an error to a
 * JzlOrderCallback. Replies and failures whose serial number funcIds rejects are dropped.
 */
package cn.com.ralvilix.jzl;

import cn.com.ralvilix.core.util.ReqSnCounter;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

public final class JzlOrderResultHandler implements ResultListener {
    public final ReqSnCounter funcIds = new ReqSnCounter();
    public final JzlOrderCallback listener;

    public JzlOrderResultHandler(final JzlOrderCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String reqSn, RecordTable[] results) {
        // A null listener also ends handling here.
        if (!funcIds.checkReqSn(reqSn) || listener == null) return;

        if (results.length == 0) {
            listener.onOrderError("结果解析错误");
            return;
        }

        final RecordTable data = results[0];
        if (data.isError()) {
            listener.onOrderError(data.getHeader());
            return;
        }

        // Starts empty, so a table with no rows still reports success with an empty order number.
        String orderNo = "";
        data.first();
        if (!data.isAfterEnd()) {
            orderNo = data.getString("ordersno");
            // ordersno is preferred. When it is null or empty, sno is used instead, so ordersno ""
            // with sno "123" gives "123".
            if (orderNo == null || orderNo.length() == 0) {
                orderNo = data.getString("sno");
            }
        }
        listener.onOrderSuccess(orderNo);
    }

    @Override
    public final void onError(String reqSn, ErrorCode errorCode) {
        if (!funcIds.checkReqSn(reqSn) || listener == null) return;
        listener.onRequestFailure(errorCode);
    }

    public interface JzlOrderCallback {
        void onRequestFailure(ErrorCode errorCode);

        void onOrderError(String error);

        void onOrderSuccess(String orderNo);
    }
}
