package cn.com.ralvilix.f.l.cashquery;

import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.request.LegacyResultHandler;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;

/**
 * Handles two tags: "query" goes to LegacyResultHandler, "cancel" is parsed here as a single
 * table. Any other tag is ignored.
 */
public final class CashQueryHandler extends LegacyResultHandler {

    public CashQueryHandler(final CancelCallback listener) {
        super(listener);
    }

    @Override
    public final void onResponse(String tag, byte[] data, ErrorCode errorcode) {
        if (tag.equals("query")) {
            super.onResponse(tag, data, errorcode);
        } else if (tag.equals("cancel")) {
            // A transport error skips parsing and is reported as an ErrorCode.
            if (errorcode != null) {
                callback.onResponse2(errorcode);
            } else {
                final RecordTable result;
                try {
                    result = new RecordTable(data);
                } catch (Exception exp0) {
                    callback.onError12("结果解析错误");
                    return;
                }

                // Only a CancelCallback reaches the constructor, so the cast below holds as long
                // as callback is not replaced.
                if (result.isError()) {
                    callback.onError12(result.getHeader());
                } else {
                    ((CancelCallback) callback).onCancelled();
                }
            }
        }
    }

    public interface CancelCallback extends LegacyQueryCallback {
        public void onCancelled();
    }
}
