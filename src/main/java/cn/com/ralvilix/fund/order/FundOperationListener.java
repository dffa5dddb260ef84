/*
 * Reduces a response to success or failure for operations whose reply carries no data. A non-null
 * error code goes to onResult. Bytes that RecordTable cannot parse, or a record flagged as error,
 * go to onError. Anything else calls onSuccess, and nothing is reported when no callback is set.
 */
package cn.com.ralvilix.fund.order;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class FundOperationListener implements ResponseListener {

    public interface FundOperationCallback {
        void onError(String message);

        void onResult(ErrorCode errorCode);

        void onSuccess();
    }

    public FundOperationCallback callback;

    public FundOperationListener(FundOperationCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String message, byte[] data, ErrorCode errorCode) {
        if (callback == null) {
            return;
        }
        if (errorCode != null) {
            callback.onResult(errorCode);
            return;
        }

        // The parse must succeed before isError can be checked, so a constructor exception ends
        // here with the fixed message.
        RecordTable record;
        try {
            record = new RecordTable(data);
        } catch (Exception e) {
            callback.onError("结果解析错误");
            return;
        }

        if (record.isError()) {
            callback.onError(record.getHeader());
        } else {
            callback.onSuccess();
        }
    }

}
