/*
 * Serves tips by lazily loading one TipCache from LocalStorage on a worker thread and then keeping
 * it current through TipCache.refresh. getTip returns null until a cache is published. The loaded
 * flag, checked under the lock, lets storage be read only once between clearCache calls.
 */
package cn.com.ralvilix.device;

import android.os.AsyncTask;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

public final class TipManager {
    private static volatile TipCache tipCache;
    private static boolean loaded;
    private static final Object lock = new Object();

    public static TipInfo getTip(TipKey key) {
        refresh();

        // Each lookup also starts a refresh, and any resulting update only helps later calls.
        return (tipCache == null) ? null : tipCache.tips.get(new StringPair(key.busiType, key.tipKey));
    }

    public static void clearCache() {
        synchronized (lock) {
            tipCache = null;
            loaded = false;
        }
    }

    public static void refresh() {
        if (tipCache == null) {
            AsyncTask<Void, Void, TipCache> task = new AsyncTask<Void, Void, TipCache>() {
                @Override
                protected final TipCache doInBackground(Void... voids) {
                    synchronized (lock) {
                        if (loaded)
                            return null;

                        loaded = true;

                        TipCache checker = LocalStorage.loadData(PrefKeys.tipInfo, "1", TipCache.class);

                        // When nothing is stored, an empty cache is published here and null is
                        // returned, so onPostExecute skips the refresh. The next getTip sees a
                        // non-null cache and fetches then; volatile makes that write visible to
                        // the main thread.
                        if (checker == null)
                            tipCache = new TipCache();

                        return checker;
                    }
                }

                @Override
                protected final void onPostExecute(TipCache result) {
                    if (result == null)
                        return;

                    // A stored cache becomes current and is refreshed at once, and its restored
                    // fields carry no hourly wait.
                    tipCache = result;
                    tipCache.refresh();
                }
            };

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            tipCache.refresh();
    }
}
