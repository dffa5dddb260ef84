/*
 * Reads the consultant, service and business counts (tgzs, zhzs and gdzs) from the first reply
 * table and hands them to onCounts. Failures, empty replies and error tables produce no callback.
 */
package cn.com.ralvilix.talent.focus;

import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import com.net.number.RecordTable;

/**
 * Loader for the talent count numbers
 */
public final class AccountCountLoader implements ResultListener {

    public interface AccountCountCallback {
        void onCounts(String consultant, String service, String business);
    }

    private AccountCountCallback callback;

    public AccountCountLoader(AccountCountCallback callback) {
        this.callback = callback;
    }

    /**
     * Failures are ignored, and the callback receives nothing.
     */
    @Override
    public final void onError(String reqId, ErrorCode errorCode) {
    }

    @Override
    public final void onResponse(String reqId, RecordTable[] results) {
        if (results.length == 0) return;

        RecordTable result = results[0];
        // A null or error first table stops processing. Later tables are never read.
        if (result == null || result.isError()) return;

        String consultant = result.getString("tgzs");
        String service = result.getString("zhzs");
        String business = result.getString("gdzs");

        // callback is used without a null check, so it must be set at construction.
        callback.onCounts(consultant, service, business);
    }
}
