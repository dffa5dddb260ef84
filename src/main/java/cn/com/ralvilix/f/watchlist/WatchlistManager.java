/*
 * Keeps the named watchlists in a single shared instance and saves changes to LocalStorage.
 * loadList reads the stored text once in the background and sets cacheLoaded. Until then, every
 * method that changes a list does nothing. Each ZxgUploader callback reports to pendingCallback at
 * most once and then clears it, naming the action from pendingActionType. serialize gives the
 * "code.exchId|…" form used in requests, while persist stores the "code,name,exchId|…" form that
 * loadList parses.
 */
package cn.com.ralvilix.f.watchlist;

import android.os.AsyncTask;

import cn.com.ralvilix.common.ResultCallback;
import cn.com.ralvilix.quote.MarketSection;
import cn.com.ralvilix.core.util.SerialExecutor;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WatchlistManager implements ZxgUploader.Callback {

    public interface SyncCallback {
        void onSuccess(String actionName, String listName, int totalCount);

        void onError(String msg);

        void onWarning(String msg);

        void onNetworkError(ErrorCode errCode);

        void onComplete();
    }

    /**
     * Set by renameEntryLocally; PagedQuoteList.parseItems clears it and saves the list once per
     * reply.
     */
    boolean dirty;
    public String pendingActionName;
    public int pendingActionType;
    public SyncCallback pendingCallback;
    public final android.support.v4.util.SimpleArrayMap<String, ArrayList<WatchlistEntry>> listCache;
    public ZxgUploader remoteSync;
    /**
     * Set by the first load task under lock, so storage is read only once. Only the list name of
     * that first call is ever read from storage.
     */
    private boolean fetchStarted;
    private final Object lock;
    private final SerialExecutor executor;
    public boolean cacheLoaded;
    private static final WatchlistManager instance = new WatchlistManager();

    private WatchlistManager() {
        lock = new Object();
        executor = new SerialExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        listCache = new android.support.v4.util.SimpleArrayMap<String, ArrayList<WatchlistEntry>>();
        remoteSync = new ZxgUploader(this);
    }

    /**
     * Joins entries by position, e.g. [A/1, B/2] gives "A.1|B.2"; an empty list gives "". The list
     * must not be null.
     */
    public static String serialize(ArrayList<WatchlistEntry> list) {
        String result;
        StringBuilder sb;
        int index;
        sb = new StringBuilder();
        index = 0;
        for (WatchlistEntry stock : list) {
            if (stock != null) {
                sb.append(stock.code);
                sb.append(".").append(stock.exchId);
                if (index < list.size() - 1) {
                    sb.append("|");
                }
            }
            index++;
        }
        result = sb.toString();
        return result;
    }

    // false for the fund sections that are kept out of the default list
    public static boolean isStockType(int type) {
        if (type != MarketSection.FUND_SZ_JJT.id && type != MarketSection.FUND_SSDM.id && type != MarketSection.LOF_SS.id && type != MarketSection.FUND_SS_MONETARY.id) {
            return true;
        }
        return false;
    }

    /**
     * Action types 1 to 3 have names; any other type gives "".
     */
    private static String getActionName(int actionType) {
        String name;
        switch (actionType) {
            case 1:
                name = "合并";
                break;
            case 2:
                name = "上传";
                break;
            case 3:
                name = "下载";
                break;
            default:
                name = "";
        }
        return name;
    }

    public static WatchlistManager getInstance() {
        return instance;
    }

    /**
     * Runs from the last remote entry to the first and inserts each at the front. The remote order
     * therefore ends up ahead of the local entries. A matching local entry is removed first, so
     * the remote name wins. Remote [A, B] with local [C, B] becomes [A, B, C]. Entries in the fund
     * sections are skipped.
     */
    final void mergeRemoteEntries(ArrayList<StockEntry> remoteEntries) {
        int i;
        if (cacheLoaded) {
            ArrayList<WatchlistEntry> entries;

            entries = listCache.get("default");
            if (entries == null) {
                entries = new ArrayList<WatchlistEntry>();
            }
            for (i = remoteEntries.size() - 1; i >= 0; i--) {
                StockEntry stock;

                stock = remoteEntries.get(i);
                if (isStockType(stock.classId)) {
                    WatchlistEntry entry;

                    entry = new WatchlistEntry(stock.code, stock.name, stock.exchId);
                    int index = entries.indexOf(entry);
                    if (index != -1) {
                        entries.remove(index);
                    }
                    entries.add(0, entry);
                }
            }
            listCache.put("default", entries);
            persist("default");
        }
    }

    // storage is read only once; later calls are answered from the cache
    public final void loadList(final String listName, final ResultCallback<ArrayList<WatchlistEntry>> resultCallback) {
        if (cacheLoaded) {
            if (resultCallback != null) {
                resultCallback.onResult(listCache.get(listName));
            }
        } else {
            new AsyncTask() {
                private ArrayList<WatchlistEntry> readEntries() {
                    synchronized (lock) {

                        // A task that runs after the first read returns null, and onPostExecute
                        // answers from the cache.
                        if (fetchStarted) {
                            return null;
                        }
                        fetchStarted = true;
                        ArrayList<WatchlistEntry> entries = new ArrayList<WatchlistEntry>();
                        String text = LocalStorage.loadString(PrefKeys.watchlist.withSuffix(listName));
                        if (text != null && text.length() > 0) {
                            String[] parts = text.split("\\|");

                            if (parts.length > 0) {
                                for (String part : parts) {
                                    if (part != null && part.length() > 0) {
                                        WatchlistEntry entry = WatchlistEntry.parse(part);
                                        // Unparsable parts are dropped, and for duplicates by code
                                        // and exchId the first one is kept.
                                        if (entry == null || entries.contains(entry)) {
                                            continue;
                                        }
                                        entries.add(entry);
                                    }
                                }
                            }
                        }
                        return entries;
                    }

                }

                @Override
                protected final Object doInBackground(Object[] params) {
                    return readEntries();
                }

                @Override
                protected final void onPostExecute(Object result) {
                    ArrayList<WatchlistEntry> list = (ArrayList<WatchlistEntry>) result;
                    if (list != null) {
                        cacheLoaded = true;
                        listCache.put(listName, list);
                        if (resultCallback != null) {
                            resultCallback.onResult(list);
                        }
                    } else if (resultCallback != null) {
                        resultCallback.onResult(listCache.get(listName));
                    }
                }
            }.executeOnExecutor(executor, new Void[0]);
        }
    }

    @Override
    public final void onNetError(ErrorCode error) {
        if (pendingCallback != null) {
            pendingCallback.onNetworkError(error);
            pendingCallback = null;
        }
    }

    public final void addEntry(String listName, String stockCode, String stockName, int exchId) {
        if (cacheLoaded) {
            ArrayList<WatchlistEntry> stocks = listCache.get(listName);
            if (stocks == null) {
                stocks = new ArrayList<WatchlistEntry>();
            }
            WatchlistEntry entry = new WatchlistEntry(stockCode, stockName, exchId);
            // Adding a stock that is already listed moves it to the top with the new name.
            if (stocks.contains(entry)) {
                stocks.remove(entry);
            }
            stocks.add(0, entry);
            listCache.put(listName, stocks);
            persist(listName);
        }
    }

    public final void moveEntry(String listName, int fromIdx, int toIdx) {
        if (cacheLoaded) {
            ArrayList<WatchlistEntry> stocks = listCache.get(listName);
            if (stocks != null && fromIdx < stocks.size() && toIdx < stocks.size()) {
                WatchlistEntry entry = stocks.get(fromIdx);
                // toIdx counts positions after the removal, e.g. [A, B, C] moving 0 to 2 gives [B,
                // C, A].
                stocks.remove(fromIdx);
                stocks.add(toIdx, entry);
                persist(listName);
            }
        }
    }

    @Override
    public final void onStocks(String listName, ArrayList<WatchlistEntry> stocks) {
        // The remote list replaces the cached one whole. If the cache is not loaded, the pending
        // callback is not called either.
        if (cacheLoaded) {
            listCache.put(listName, stocks);
            persist(listName);
            if (pendingCallback != null) {
                pendingCallback.onSuccess(getActionName(pendingActionType), pendingActionName, stocks.size());
                pendingCallback = null;
            }
        }
    }

    /**
     * Returns true whenever the stock is found, whether or not the name changed, and saves only
     * when it did.
     */
    public final boolean renameEntry(String listName, String stockCode, String stockName, int exchId) {
        if (!cacheLoaded) {
            return false;
        }
        ArrayList<WatchlistEntry> entries = listCache.get(listName);
        if (entries == null) {
            return false;
        }
        WatchlistEntry entry = new WatchlistEntry(stockCode, exchId);
        int idx = entries.indexOf(entry);
        if (idx != -1) {
            WatchlistEntry existing = entries.get(idx);
            if (!existing.name.equals(stockName)) {
                existing.name = stockName;
                persist(listName);
            }
            return true;
        }
        return false;
    }

    public final ArrayList<WatchlistEntry> getList(String listName) {
        // The cached list itself is returned, so changes made by the caller change the cache and
        // are saved on the next persist.
        return listCache.get(listName);
    }

    /**
     * Does not save: it sets dirty for the caller and stops at the first match.
     */
    final void renameEntryLocally(String listName, String stockCode, String stockName, int exchId) {
        if (cacheLoaded) {
            ArrayList<WatchlistEntry> entries = listCache.get(listName);
            if (entries != null) {
                for (WatchlistEntry entry : entries) {
                    if (entry.code.equals(stockCode) && entry.exchId == exchId && !entry.name.equals(stockName)) {
                        entry.name = stockName;
                        dirty = true;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final void onErrorMessage(String msg) {
        if (pendingCallback != null) {
            pendingCallback.onError(msg);
            pendingCallback = null;
        }
    }

    @Override
    public final void onFail(String msg) {
        if (pendingCallback != null) {
            pendingCallback.onWarning(msg);
            pendingCallback = null;
        }
    }

    public final void persist(final String listName) {
        // The text is built on the calling thread, so later edits to the list do not change what
        // this write stores. A missing or empty list is stored as "".
        ArrayList<WatchlistEntry> entries = listCache.get(listName);
        final String value;
        if (entries == null || entries.size() == 0) {
            value = "";
        } else {
            StringBuilder builder = new StringBuilder();
            Iterator<WatchlistEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                WatchlistEntry entry = iterator.next();
                builder.append(entry);
                if (iterator.hasNext()) {
                    builder.append("|");
                }
            }
            value = builder.toString();
        }
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                LocalStorage.saveString(PrefKeys.watchlist.withSuffix(listName), value);
            }
        });
    }

    @Override
    public final void onEmpty() {
        if (pendingCallback != null) {
            // Reports success with the current size of the "default" list, or 0 if it is missing.
            List<WatchlistEntry> entries = listCache.get("default");
            int count = entries == null ? 0 : entries.size();
            pendingCallback.onSuccess(getActionName(pendingActionType), pendingActionName, count);
            pendingCallback = null;
        }
    }
}
