/*
 * Keeps a StockVersion for each category number 0 to 4, loaded from LocalStorage and refreshed
 * from the server. ensureLoaded reads the stored entries once on a worker thread, publishes them
 * on the main thread, and then asks StockVersionUpdater for an update. applyUpdate parses the
 * server results, saves them and merges them into versions. contains answers against whatever is
 * loaded so far. The versions map and the loaded flag are shared with the updater's requesting
 * flag, and versions is assigned only on the main thread or in clearCache.
 */
package cn.com.ralvilix.device;

import android.os.AsyncTask;
import android.util.SparseArray;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

import java.util.HashSet;

public final class StockVersionCache {
    private static SparseArray<StockVersion> versions;
    private static boolean loaded;
    private static final Object lock = new Object();
    /**
     * These are the category numbers read at load time, and every value has a key in prefKeyOf.
     */
    private static final int[] typeOrder = {0, 4, 2, 1, 3};
    private static final StockVersionUpdater updater = new StockVersionUpdater();

    /**
     * Each call triggers loading or a throttled update, so calls made before the first load
     * finishes return false. The lookup key joins code and market with a dot: code "600000" with
     * market 1 becomes "600000.1", which must match a piece produced by parseSet.
     */
    public static boolean contains(int codeType, String code, int market) {
        ensureLoaded();
        StockVersion version;

        if (versions == null || (version = versions.get(codeType)) == null || version.codes == null)
            return false;

        String codeData = code + "." + market;

        return version.codes.contains(codeData);
    }

    /**
     * Splits on "|" and drops empty pieces, so "a.1||b.2" yields {a.1, b.2}. Null or empty input
     * yields null, and contains reads null as "no codes".
     */
    private static HashSet<String> parseSet(String joined) {
        if (joined == null || (joined.length() == 0))
            return null;

        String[] pieces = joined.split("\\|");

        if (pieces.length == 0)
            return null;

        HashSet<String> targets = new HashSet<>();

        for (String piece : pieces)
            if ((piece != null) && (piece.length() > 0))
                targets.add(piece);

        return targets;
    }

    /**
     * Returning early leaves requesting unchanged; the updater only calls this with a non-empty
     * map. Parsing and saving run on a worker thread, and the merge runs on the main thread.
     */
    static void applyUpdate(SparseArray<StringPair> newSetting) {
        if (newSetting.size() == 0)
            return;

        AsyncTask<Void, Void, SparseArray<StockVersion>> task = new AsyncTask<Void, Void, SparseArray<StockVersion>>() {
            @Override
            protected final SparseArray<StockVersion> doInBackground(Void... voids) {
                SparseArray<StockVersion> writer = new SparseArray<>();

                for (int index = 0; index < newSetting.size(); index++) {
                    int codeType = newSetting.keyAt(index);
                    StringPair data = newSetting.valueAt(index);
                    StockVersion item = new StockVersion();

                    item.version = data.first;
                    item.codes = parseSet(data.second);

                    writer.put(codeType, item);
                }

                // A category without a key stays in memory but is not saved.
                for (int index = 0; index < writer.size(); index++) {
                    PrefKeys.ListPrefKey key = prefKeyOf(writer.keyAt(index));

                    if (key != null)
                        LocalStorage.saveData(key, null, writer.valueAt(index));
                }

                return writer;
            }

            @Override
            protected final void onPostExecute(SparseArray<StockVersion> result) {
                // The merge replaces whole categories, and categories missing from the update keep
                // their earlier entries.
                if (versions == null)
                    versions = result;
                else for (int index = 0; index < result.size(); index++)
                    versions.put(result.keyAt(index), result.valueAt(index));
                // requesting is cleared only after the merge, so the next request reports the
                // versions just applied.
                updater.requesting = false;
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns "" for an unknown category, for a null version, or for the text "null" in any case,
     * so the request sends an empty version parameter.
     */
    static String getVersion(int codeType) {
        StockVersion version;

        if ((versions == null) || ((version = versions.get(codeType)) == null) ||
                (version.version == null) || (version.version.equalsIgnoreCase("null")))
            return "";

        return version.version;
    }

    static PrefKeys.ListPrefKey prefKeyOf(int key) {
        switch (key) {
            case 0:
                return PrefKeys.targetHgt;
            case 1:
                return PrefKeys.targetRzrq;
            case 2:
                return PrefKeys.targetGgt;
            case 3:
                return PrefKeys.targetDelist;
            case 4:
                return PrefKeys.targetSgt;
            default:
                return null;
        }
    }

    /**
     * After this, the next ensureLoaded reads storage again. Setting lastFetchTime to 0 lifts the
     * half-hour wait.
     */
    public static void clearCache() {
        versions = null;
        loaded = false;
        updater.requesting = false;
        updater.lastFetchTime = 0;
    }

    /**
     * While versions is null, every call starts a task. The loaded flag under the lock lets only
     * the first task read storage; later tasks return null, which onPostExecute ignores. Once
     * versions is set, a call only requests an update.
     */
    public static void ensureLoaded() {
        if (versions == null) {
            AsyncTask<Void, Void, SparseArray<StockVersion>> task = new AsyncTask<Void, Void, SparseArray<StockVersion>>() {
                @Override
                protected final SparseArray<StockVersion> doInBackground(Void... voids) {
                    synchronized (lock) {
                        if (loaded)
                            return null;
                        else loaded = true;

                        SparseArray<StockVersion> localVersions = new SparseArray<>();

                        for (int codeType : typeOrder) {
                            // Entries that are missing or unreadable are skipped, so getVersion
                            // later gives "" for that category.
                            StockVersion version = LocalStorage.loadData(prefKeyOf(codeType), null, StockVersion.class);

                            if (version != null)
                                localVersions.put(codeType, version);
                        }

                        return localVersions;
                    }
                }

                @Override
                protected final void onPostExecute(SparseArray<StockVersion> result) {
                    if (result != null) {
                        versions = result;
                        updater.requestUpdate();
                    }
                }
            };

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else updater.requestUpdate();
    }
}
