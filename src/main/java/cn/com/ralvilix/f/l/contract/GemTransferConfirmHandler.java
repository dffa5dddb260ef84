/*
 * Handles replies whose id starts with "gemtransferconfirm" and passes the "retmsg" text of the
 * first table to onMessage. Matched network errors go to onRaw, and empty or error tables go to
 * onError. Errors and replies with any other id are ignored.
 */
package cn.com.ralvilix.f.l.contract;

import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class GemTransferConfirmHandler implements ResultListener {
    /**
     * Matched as a prefix, so ids that carry an appended suffix still match.
     */
    private static final String REQUEST_GEMTRANSFERCONFIRM = "gemtransferconfirm";

    public interface Listener {
        void onRaw(ErrorCode ec);
        void onError(String errorMsg);
        void onMessage(String msg);
    }

    private Listener listener;

    public GemTransferConfirmHandler(final Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void onError(String id, ErrorCode ec) {
        if (id.startsWith(REQUEST_GEMTRANSFERCONFIRM)) {
            listener.onRaw(ec);
        }
    }

    @Override
    public final void onResponse(String resultId, RecordTable[] tables) {
        if (resultId.startsWith(REQUEST_GEMTRANSFERCONFIRM)) {
            if (tables.length == 0) {
                listener.onError("结果解析错误");
            } else {
                RecordTable t = tables[0];
                if (t.isError()) {
                    listener.onError(t.getHeader());
                } else {
                    // Only the first table's "retmsg" field is read.
                    String msg = t.getString("retmsg");
                    listener.onMessage(msg);
                }
            }
        }
    }
}
