/*
 * Reads totalnum from the first reply table and passes it as a string to onTotal. Failures, null
 * or empty replies, and error tables produce no callback.
 */
package cn.com.ralvilix.talent.focus;

import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import com.net.number.RecordTable;

/**
 * Query for total item count
 */
public final class TotalCountLoader implements ResultListener {

    public interface TotalCountCallback {
        void onTotal(String totalCount);
    }

    private TotalCountCallback callback;

    public TotalCountLoader(TotalCountCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String reqId, ErrorCode errorCode) {
    }

    @Override
    public final void onResponse(String reqId, RecordTable[] results) {
        RecordTable result = null;
        if (results != null && results.length > 0) {
            result = results[0];
        }
        if (result != null && !result.isError()) {
            // callback is used without a null check, so it must be set at construction.
            callback.onTotal(result.getString("totalnum"));
        }
    }
}
