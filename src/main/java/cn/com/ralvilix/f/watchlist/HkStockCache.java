/*
 * Singleton cache of stock positions per login type, restored from local storage at class load.
 * Each PositionQuery carries a SelectionCallback bound to one login type. Every callback
 * decrements pendingRequests, and notifyIfDone acts once it reaches zero or below. On success the
 * callback stores the positions, moves their stock entries to the front of the "default" watchlist
 * group, and marks the type loaded. The final step persists the cache and reports either loaded or
 * empty.
 */
package cn.com.ralvilix.f.watchlist;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.device.RefreshScheduler;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade2.PositionQuery;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;

public class HkStockCache {
    /**
     * Loaded from storage when the class initializes. A new empty cache is used only if nothing
     * was stored.
     */
    private static HkStockCache instance;
    static {
        instance = LocalStorage.loadData(PrefKeys.positionStocks, null, HkStockCache.class);
        if (instance == null) {
            instance = new HkStockCache();
        }
    }

    public static HkStockCache getInstance() {
        return instance;
    }

    /**
     * notifyIfDone does nothing until this reaches zero or below. Each callback lowers it by one.
     */
    public int pendingRequests;

    /**
     * This fixed order, common before credit, sets the order of findStocks results.
     */
    public static final LoginType[] loginTypes = new LoginType[] {LoginType.LOGIN_TYPE_COMMON, LoginType.LOGIN_TYPE_CREDIT};

    public String accountId;
    public String loginName;
    public Date updateTime;
    /**
     * Login types whose positions arrived. Any type not in this set is dropped from the cache when
     * loading finishes.
     */
    public EnumSet<LoginType> loadedTypes = EnumSet.noneOf(LoginType.class);

    public SelectionListener listener;
    public final PositionQuery loadCallbackCommon = new PositionQuery(new SelectionCallback(LoginType.LOGIN_TYPE_COMMON));
    public final PositionQuery loadCallbackCredit = new PositionQuery(new SelectionCallback(LoginType.LOGIN_TYPE_CREDIT));

    /**
     * Package-visible so the serializer can fill and read it directly.
     */
    final EnumMap<LoginType, ArrayList<Position>> cache = new EnumMap<>(LoginType.class);

    HkStockCache() {}


    /**
     * Builds a probe Position from code and market and collects every entry that Position.equals
     * matches. Common entries come before credit entries. The result is empty, never null, when
     * nothing matches.
     */
    public final ArrayList<Position> findStocks(String code, int market) {
        ArrayList<Position> result = new ArrayList<>();
        int j, k, n, m;

        for (j = 0, n = loginTypes.length; j < n; j++) {
            ArrayList<Position> items = getStocks(loginTypes[j]);
            if (items != null) {
                Position item = new Position(code, market);
                for (k = 0, m = items.size(); k < m; k++) {
                    if (item.equals(items.get(k))) {
                        result.add(items.get(k));
                    }
                }
            }
        }

        return result;
    }

    public final ArrayList<Position> getStocks(LoginType type) {
        return cache.get(type);
    }

    /**
     * Types that never delivered positions are removed, so stale lists from an earlier load do not
     * survive. Then the time is stamped and the cache saved before onLoaded runs.
     */
    private void notifyIfDone() {
        if (listener != null && pendingRequests <= 0) {
            if (loadedTypes.size() > 0) {
                for (int j = 0, n = loginTypes.length; j < n; j++) {
                    if (!loadedTypes.contains(loginTypes[j])) {
                        cache.remove(loginTypes[j]);
                    }
                }

                updateTime = RefreshScheduler.getCurrentDate();
                LocalStorage.saveData(PrefKeys.positionStocks, null, this);
                listener.onLoaded(accountId);
            } else {
                listener.onEmpty();
            }
        }
    }

    /**
     * Removes the stored copy and the in-memory lists. accountId, loadedTypes and updateTime stay
     * as they were.
     */
    public final void clear() {
        LocalStorage.saveData(PrefKeys.positionStocks, (String)null, (Object)null);
        cache.clear();
    }

    public interface SelectionListener {
        void onProgress();

        void onEmpty();
        void onError();
        void onLoaded(String accountId);
    }

    private final class SelectionCallback implements PositionQuery.Listener {
        private LoginType loginType;

        private SelectionCallback(LoginType type) {
            loginType = type;
        }

        @Override
        public final void onError(String message) {
            // An error counts as a finished request, but its type is not marked loaded.
            pendingRequests--;
            notifyIfDone();
        }

        @Override
        public final void onResponse(ErrorCode errorCode) {
            pendingRequests--;
            notifyIfDone();
        }

        @Override
        public final void onPositions(ArrayList<Position> positions) {
            pendingRequests--;
            // The list is stored even if null, and findStocks skips a null list.
            cache.put(loginType, positions);

            WatchlistManager collection = WatchlistManager.getInstance();
            // The merge runs only when the watchlist cache is loaded and there is at least one
            // position.
            if (collection.cacheLoaded && positions != null && positions.size() != 0) {
                // 将持仓中的股票置于默认分组的前面
                ArrayList<WatchlistEntry> items = collection.listCache.get("default");
                if (items == null) {
                    items = new ArrayList<>();
                }

                int classid, exchid;
                WatchlistEntry j;
                // Walking backward while inserting at index 0 keeps the positions' order. Example:
                // [A,B] inserts B and then A, giving [A,B,...]. An existing equal entry is removed
                // first, so it is not duplicated.
                for (int i = positions.size() - 1; i >= 0; i--) {
                    Position pos = positions.get(i);
                    classid = pos.classId;
                    exchid = pos.exchangeId;
                    if (WatchlistManager.isStockType(classid)) {
                        j = new WatchlistEntry(pos.stockCode, pos.stockName, pos.exchangeId);
                        int idx = items.indexOf(j);
                        if (idx != -1) {
                            items.remove(idx);
                        }
                        items.add(0, j);
                    }
                }

                collection.listCache.put("default", items);
                collection.persist("default");
            }

            // The type is marked loaded only after its positions are cached, just before the
            // completion check.
            loadedTypes.add(loginType);
            notifyIfDone();
        }
    }
}
