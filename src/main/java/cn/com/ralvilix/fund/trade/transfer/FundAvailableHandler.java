/*
 * Turns a response whose tag starts with "fundavailable" into a call on FundAvailableListener. The
 * listener gets the raw transport error, a failure message when parsing fails or the server flags
 * an error, or the "maxdraw" field as a string on success. Other tags are ignored, and so is every
 * response while the listener is null.
 */
package cn.com.ralvilix.fund.trade.transfer;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class FundAvailableHandler implements ResponseListener {
    public FundAvailableListener listener;

    public FundAvailableHandler(FundAvailableListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String url, byte[] response, ErrorCode error) {
        if (url.startsWith("fundavailable") && this.listener != null) {
            if (error != null) {
                this.listener.onRawResponse(error);
            } else {
                RecordTable result;
                try {
                    result = new RecordTable(response);
                } catch (Exception e) {
                    // Bytes that cannot be parsed give fixed message text; no fields are read.
                    this.listener.onMaxDrawFailure("结果解析错误");
                    return;
                }

                if (result.isError()) {
                    this.listener.onMaxDrawFailure(result.getHeader());
                } else {
                    this.listener.onMaxDrawSuccess(result.getString("maxdraw"));
                }
            }
        }

    }

    public interface FundAvailableListener {
        void onRawResponse(ErrorCode error);

        void onMaxDrawSuccess(String maxDraw);

        void onMaxDrawFailure(String message);
    }
}
