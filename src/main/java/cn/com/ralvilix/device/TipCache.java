/*
 * Holds tip texts keyed by business type and tip key, along with a version for each business type,
 * and refreshes them from the server. refresh sends the known versions. onResponse reads a version
 * table and a tip table, replaces every tip of each business type named in the version table, and
 * then saves the whole cache on a worker thread. requesting blocks overlapping requests until the
 * response is rejected or the save finishes. lastFetchTime limits accepted fetches to one per
 * hour.
 */
package cn.com.ralvilix.device;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import com.net.number.RecordTable;

import java.util.Iterator;
import java.util.Map;

public class TipCache implements ResultListener {
    android.support.v4.util.ArrayMap<String, String> busiVersions = new android.support.v4.util.ArrayMap<>();
    android.support.v4.util.ArrayMap<StringPair, TipInfo> tips = new android.support.v4.util.ArrayMap<>();
    private boolean requesting;
    private long lastFetchTime;

    /**
     * For the entries "1" to "5" and "3" to null, this builds "1,5|3,|". An empty map gives "".
     */
    private String buildVersionParam() {
        StringBuilder builder = new StringBuilder();

        for (int index = 0; index < busiVersions.size(); index++) {
            String busiType = busiVersions.keyAt(index);
            String version = busiVersions.valueAt(index);

            builder.append(busiType).append(",").append((version == null) ? "" : version).append("|");
        }

        return builder.toString();
    }

    @Override
    public final void onError(String item, ErrorCode errCode) {
        requesting = false;
    }

    @Override
    public final void onResponse(String item, RecordTable[] resp) {
        if (!requesting)
            return;

        // Both tables are needed, so fewer than two counts as a failed fetch.
        if (resp.length < 2) {
            requesting = false;
            return;
        }

        if (resp[0].isError()) {
            Log.e(item, resp[0].getHeader());
            requesting = false;
            return;
        }

        if (resp[1].isError()) {
            Log.e(item, resp[1].getHeader());
            requesting = false;
            return;
        }

        // The time is set before the empty check, so an answer with no tips still delays the next
        // refresh by an hour.
        lastFetchTime = SystemClock.elapsedRealtime();

        SimpleArrayMap<String, String> versionDelta = new SimpleArrayMap<>();
        RecordTable versionTable = resp[0];

        for (versionTable.first(); !versionTable.isAfterEnd(); versionTable.next()) {
            String last_version = versionTable.getString("last_version");
            String busiType = versionTable.getString("busitype");

            // A later row for the same business type overwrites an earlier one.
            versionDelta.put(busiType, last_version);
        }

        SimpleArrayMap<StringPair, TipInfo> tipDeTail = new SimpleArrayMap<>();
        RecordTable tipTable = resp[1];

        for (tipTable.first(); !tipTable.isAfterEnd(); tipTable.next()) {
            String busiType = tipTable.getString("busitype");
            String tipKey = tipTable.getString("tips_key");
            StringPair key = new StringPair(busiType, tipKey);
            TipInfo tip = new TipInfo();

            tip.title = tipTable.getString("tips_title");
            tip.content = tipTable.getString("tips_content");
            // turn escaped line breaks into real ones
            tip.content = tip.content.replace("\\\\n", "\n");
            // This runs after the two-backslash replacement, so the text \\n becomes one line
            // break and not a backslash followed by a break.
            tip.content = tip.content.replace("\\n", "\n");

            tipDeTail.put(key, tip);
        }

        // With no tips returned, neither map changes, so the versions do not advance without data.
        if (tipDeTail.size() == 0) {
            requesting = false;
            return;
        }

        busiVersions.putAll(versionDelta);

        // Removes every cached tip of each business type in the response before the new ones are
        // added, so tips the server dropped disappear. Business types missing from the version
        // table keep their tips.
        for (int index = 0; index < versionDelta.size(); index++) {
            String busiType = versionDelta.keyAt(index);

            for (Iterator<Map.Entry<StringPair, TipInfo>> iterator = tips.entrySet().iterator(); iterator.hasNext();)
                if (iterator.next().getKey().first.equals(busiType))
                    iterator.remove();
        }

        tips.putAll(tipDeTail);

        // The whole cache is saved off the main thread. requesting is cleared only after the save,
        // so another refresh cannot start during the write.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected final Void doInBackground(Void... voids) {
                LocalStorage.saveData(PrefKeys.tipInfo, "1", TipCache.this);
                return null;
            }

            @Override
            protected final void onPostExecute(Void result) {
                requesting = false;
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void refresh() {
        // refresh at most once every hour
        if (requesting || ((lastFetchTime != 0) && (SystemClock.elapsedRealtime() - lastFetchTime <= 3600000L)))
            return;

        String query = "tc_mfuncno=1100&tc_sfuncno=47&tipsversion=" + buildVersionParam();

        StockRequests.query("TipInfo", query, this);
        requesting = true;
    }
}
