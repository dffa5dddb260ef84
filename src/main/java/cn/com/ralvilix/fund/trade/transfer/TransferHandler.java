/*
 * Turns the response tagged exactly "trans" into a call on TransferListener. The listener gets the
 * raw transport error, a failure message when the bytes cannot be parsed or the server flags an
 * error, or the "sno" serial number on success. Other tags are ignored, and so is every response
 * while the listener is null.
 */
package cn.com.ralvilix.fund.trade.transfer;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class TransferHandler implements ResponseListener {
    public TransferListener listener;

    public TransferHandler(TransferListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String url, byte[] response, ErrorCode error) {
        if (url.equals("trans")) {
            if (this.listener != null) {
                if (error != null) {
                    this.listener.onRawResponse(error);
                } else {
                    RecordTable result;
                    try {
                        result = new RecordTable(response);
                    } catch (Exception e) {
                        this.listener.onTransferFailure("结果解析错误");
                        return;
                    }
                    // A server-side error passes its header text as the message.
                    if (result.isError()) {
                        this.listener.onTransferFailure(result.getHeader());
                    } else {
                        this.listener.onTransferSuccess(result.getString("sno"));
                    }
                }
            }
        }
    }

    public interface TransferListener {
        void onRawResponse(ErrorCode error);

        void onTransferFailure(String message);

        void onTransferSuccess(String serialNo);
    }
}
