/*
 * Reads a reply that holds followed zone ids and user ids and passes both as arrays to an
 * IdListCallback. Tables are chosen by exact status: qryygzhgzzs gives zid values and qryyggdgzzs
 * gives uid values. Any other table is ignored, and when two tables share a status the last one
 * wins. Failures, empty replies and an error first table are only logged, with no callback.
 */
package cn.com.ralvilix.talent.focus;

import android.util.Log;

import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import com.net.number.RecordTable;

/**
 * Loads the followed zone ids (zid) and user ids (uid)
 */
public final class IdListLoader implements ResultListener {

    public interface IdListCallback {
        void onIdsLoaded(String[] zoneIds, String[] servIds);
    }

    private IdListCallback callback;

    public IdListLoader(IdListCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String reqId, ErrorCode errorCode) {
        Log.d(reqId, errorCode.toString());
    }

    @Override
    public final void onResponse(String reqId, RecordTable[] results) {
        if (results.length == 0 || results[0] == null) {
            Log.d(reqId, "结果解析错误");
            return;
        }

        // Only the first table is checked for an error. Later tables are read without that check.
        if (results[0].isError()) {
            Log.d(reqId, results[0].getHeader());
            return;
        }

        RecordTable zhResult = null;
        RecordTable ygResult = null;
        for (RecordTable result : results) {
            String status = result.status;
            switch (status) {
                case "qryyggdgzzs":
                    ygResult = result;
                    break;
                case "qryygzhgzzs":
                    zhResult = result;
                    break;
            }
        }
        // An array stays null, not empty, when its table is missing or has no rows. The callback
        // must handle both nulls.
        String[] zoneIds = null;
        String[] servIds = null;
        if (zhResult != null && zhResult.rowCount > 0) {
            zoneIds = new String[zhResult.rowCount];
            // Reads rowCount values, calling next after each one. No first() call is made, so
            // reading starts wherever the table's cursor currently is.
            for (int i = 0; i < zoneIds.length; ++i) {
                zoneIds[i] = zhResult.getString("zid");
                zhResult.next();
            }
        }
        if (ygResult != null && ygResult.rowCount > 0) {
            servIds = new String[ygResult.rowCount];
            for (int i = 0; i < servIds.length; ++i) {
                servIds[i] = ygResult.getString("uid");
                ygResult.next();
            }
        }
        callback.onIdsLoaded(zoneIds, servIds);
    }
}
