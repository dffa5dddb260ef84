/*
 * Reports the outcome of a cancel request to a CancelResultCallback. The outcome is a network
 * error, a server or parse error, or success with the returned entrust number and message text.
 * This listener checks no request serial number, so every reply it receives is passed on.
 */
package cn.com.ralvilix.orderquery;

import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

/**
 * 撤单委托返回结果
 */
public final class CancelResultListener implements ResultListener {

    /**
     * The constructor must be given a non-null callback, because it is called without a null
     * check.
     */
    private CancelResultCallback callback;

    public CancelResultListener(final CancelResultCallback callback) {
        this.callback = callback;
    }

    /**
     * 有网络错误
     */
    @Override
    public final void onError(String reqSn, ErrorCode errorCode) {
        callback.onResponse(errorCode);
    }

    @Override
    public final void onResponse(String reqSn, RecordTable[] recordTables) {
        // A null or empty table array and a null first table all end in the same parse error
        // message.
        if (null == recordTables || 0 == recordTables.length) {
            callback.onError("结果解析错误");
            return;
        }

        final RecordTable orderRis = recordTables[0];
        if (null == orderRis) {
            callback.onError("结果解析错误");
            return;
        }

        // On success it reads the entrust number from the sno field and the message text from the
        // ~msgok field.
        if (orderRis.isError()) {
            callback.onError(orderRis.getHeader());
        } else {    
            // 撤单成功
        	String deleteNo = orderRis.getString("sno");
        	String text = orderRis.getString("~msgok");
        	callback.onCancelSuccess(deleteNo, text);
        }
    }

    public interface CancelResultCallback {
        /**
         * 错误 拿到头错误描述 或者 结果解析错误
         */
        void onError(String headerErrorDesc);

        /**
         * 取消成功
         * @param deleteNo 撤单返回的委托编号
         * @param text 撤单返回的文本说明
         */
        void onCancelSuccess(String deleteNo, String text);

        /**
         * 有网络错误
         *
         * @param errorCode netErrorCode
         */
        void onResponse(ErrorCode errorCode);
    }

}
