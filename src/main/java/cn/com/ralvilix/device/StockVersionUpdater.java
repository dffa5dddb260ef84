/*
 * Fetches stock-list updates from the server and passes them to StockVersionCache. requestUpdate
 * sends the current version of each category and sets requesting. onError and the rejecting
 * branches of onResponse clear that flag. A non-empty update leaves it set until applyUpdate has
 * merged. So requesting blocks overlapping requests, and lastFetchTime spaces out accepted
 * responses.
 */
package cn.com.ralvilix.device;

import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import cn.com.ralvilix.quote.StockRequests;

import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import com.net.number.RecordTable;

final class StockVersionUpdater implements ResultListener {
    boolean requesting = false;
    long lastFetchTime = 0;

    @Override
    public final void onError(String item, ErrorCode errCode) {
        requesting = false;
    }

    @Override
    public final void onResponse(String item, RecordTable[] resp) {
        // A response arriving when no request is outstanding, such as after clearCache, is
        // dropped.
        if (!requesting)
            return;

        if (resp.length <= 0) {
            requesting = false;
            return;
        }

        RecordTable table = resp[0];

        if (table.isError()) {
            Log.e(item, table.getHeader());
            requesting = false;
            return;
        }

        // The time is recorded once the table is valid, even if no row changes, so a "nothing new"
        // answer also starts the half-hour wait.
        lastFetchTime = SystemClock.elapsedRealtime();

        SparseArray<StringPair> newSetting = new SparseArray<>();

        for (table.first(); !table.isAfterEnd(); table.next()) {
            String isUpdate = table.getString("update");
            String codeType = table.getString("class");
            String version = table.getString("version");
            String record = table.getString("content");
            int type = -1;

            // Only rows whose update field is "1" carry new data.
            if ((isUpdate == null) || !isUpdate.equals("1"))
                continue;

            if ((codeType == null) || (codeType.length() <= 0))
                continue;

            // The class names map to the same numbers that prefKeyOf uses. An unknown name leaves
            // type at -1 and the row is dropped. A null version is kept, and getVersion then
            // reports "".
            switch (codeType) {
                case "hgt":
                    type = 0;
                    break;
                case "rzrq":
                    type = 1;
                    break;
                case "ggt":
                    type = 2;
                    break;
                case "ts":
                    type = 3;
                    break;
                case "sgt":
                    type = 4;
                    break;
            }

            if ((type != -1) && (record != null))
                newSetting.put(type, new StringPair(version, record));
        }

        if (newSetting.size() == 0) {
            requesting = false;
            return;
        }

        StockVersionCache.applyUpdate(newSetting);
    }

    final void requestUpdate() {
        // refresh at most once every half hour
        if (requesting || ((lastFetchTime != 0) && (SystemClock.elapsedRealtime() - lastFetchTime <= 1800000L)))
            return;

        String query = "tc_mfuncno=1100&tc_sfuncno=33&vhgt=" + StockVersionCache.getVersion(0);
        query += "&vsgt=" + StockVersionCache.getVersion(4);
        query += "&vrzrq=" + StockVersionCache.getVersion(1);
        query += "&vggt=" + StockVersionCache.getVersion(2);
        query += "&vts=" + StockVersionCache.getVersion(3);

        StockRequests.query("targetStock", query, this);
        requesting = true;
    }
}
