/*
 * Turns the response tagged "innertrans" into a call on InnerTransferListener. The listener gets
 * the raw transport error, a failure message when parsing fails or the server reports an error, or
 * two serial numbers on success. Other tags are ignored, and so is every response while the
 * listener is null.
 */
package cn.com.ralvilix.fund.trade.transfer;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class InnerTransferHandler implements ResponseListener {
    public InnerTransferListener listener;

    public InnerTransferHandler(InnerTransferListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String url, byte[] response, ErrorCode error) {
        // The tag must match exactly; unlike the prefix checks in the availability handlers, a
        // suffix would not match.
        if (url.equals("innertrans")) {

            if (this.listener != null) {
                if (error != null) {
                    this.listener.onRawResponse(error);
                } else {

                    RecordTable result;
                    try {
                        result = new RecordTable(response);
                    } catch (Exception e) {
                        this.listener.onInnerTransferFailure("结果解析错误");
                        return;
                    }
                    if (result.isError()) {
                        this.listener.onInnerTransferFailure(result.getHeader());
                    } else {
                        // Passes "outsno" first and "insno" second, matching the listener's
                        // parameter order.
                        this.listener.onInnerTransferSuccess(result.getString("outsno"), result.getString("insno"));
                    }
                }
            }
        }

    }

    public interface InnerTransferListener {
        void onRawResponse(ErrorCode error);

        void onInnerTransferFailure(String message);

        void onInnerTransferSuccess(String outSerialNo, String inSerialNo);
    }
}
