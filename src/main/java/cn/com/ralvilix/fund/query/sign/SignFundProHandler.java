/*
 * Reduces the "querySignFundPro" reply to a boolean for a SignFundProCallback. The reply is parsed
 * as a single table. Transport errors, parse failures and server errors are sent to the raw or
 * error callbacks. Other request ids are ignored, and nothing happens while callback is null.
 */
package cn.com.ralvilix.fund.query.sign;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class SignFundProHandler implements ResponseListener {

    public interface SignFundProCallback {
        void onRawSignFundPro(ErrorCode errorCode);
        void onSignFundProError(String msg);
        void onResult(boolean sign);
    }

    SignFundProCallback callback;

    public SignFundProHandler(SignFundProCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String requestId, byte[] result, ErrorCode error) {
        switch (requestId) {
            case "querySignFundPro":
                if (callback != null) {
                    if (error != null) {
                        callback.onRawSignFundPro(error);
                        return;
                    }

                    RecordTable rt;
                    try {
                        rt = new RecordTable(result);
                    } catch (Exception e) {
                        callback.onSignFundProError("结果解析错误");
                        return;
                    }
                    if (rt.isError()) {
                        callback.onSignFundProError(rt.getHeader());
                    } else {
                        rt.first();
                        final String status = rt.getString("status_5");
                        // Only the exact string "0" in the status_5 column of the first row yields
                        // true; null, "1" or any other value yields false, so a missing column
                        // reads as false.
                        final boolean sign = (status != null && status.equals("0"));

                        callback.onResult(sign);
                    }
                } // callback != null
                break;
        }
    }
}
