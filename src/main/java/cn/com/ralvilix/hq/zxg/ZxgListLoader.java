/*
 * Loads one list type in two stages: a watchlist query runs first, and after its onSuccess the
 * fragment asks for pages of 20 news items. Each page uses a cursor taken from the last item held.
 * Pages accumulate in one list that is handed to the callback, and the loading and exhausted flags
 * stop overlapping or useless page requests. Every result or error clears loading and is forwarded
 * to a ZxgLoadCallback method.
 */
package cn.com.ralvilix.hq.zxg;

import java.util.ArrayList;

import cn.com.ralvilix.f.watchlist.OrderStatusQuery;
import cn.com.ralvilix.f.watchlist.WatchlistManager;
import cn.com.ralvilix.f.watchlist.ZxgNewsLoader;
import cn.com.ralvilix.hq.detail.InfoType;

public final class ZxgListLoader implements OrderStatusQuery.OrderStatusCallback, ZxgNewsLoader.NewsListener {
    private ZxgLoadCallback callback;
    private OrderStatusQuery pageLoader;
    private ZxgNewsLoader request;
    private ArrayList<ZxgNewsLoader.NewsItem> items;
    /**
     * Set when a page comes back empty; it blocks loadNextPage and the fragment's scroll loading
     * until refreshPage clears it.
     */
    boolean exhausted = false;
    private boolean loading = false;

    public ZxgListLoader(ZxgLoadCallback callback, InfoType type) {
        this.callback = callback;
        request = new ZxgNewsLoader();
        request.listener = this;
        // The three types map to different functype codes; any other type leaves functype at its
        // default.
        if (type == InfoType.NEWS) {
            request.functype = 2;
        } else if (type == InfoType.ANNOUNCEMENT) {
            request.functype = 1;
        } else if (type == InfoType.RESEARCH) {
            request.functype = 3;
        }
        request.count = 20;
        pageLoader = new OrderStatusQuery(this, "1");
    }

    @Override
    public void onNewsLoaded(ArrayList<ZxgNewsLoader.NewsItem> newsItemArrayList) {
        loading = false;
        if (newsItemArrayList.size() == 0) {
            exhausted = true;
        } else {
            if (items == null) {
                items = newsItemArrayList;
            } else {
                for (int i = 0; i < newsItemArrayList.size(); i++) {
                    items.add(newsItemArrayList.get(i));
                }
            }
        }
        callback.onItemsLoaded(items);
    }

    @Override
    public void onError(String result) {
        loading = false;
        callback.onLoadFailed(result);
    }

    @Override
    public void onNetworkError(com.net.task.ErrorCode errorCode) {
        loading = false;
        callback.onRefreshNetworkError(errorCode);
    }

    public boolean hasItems() {
        return items != null && items.size() != 0;
    }

    @Override
    public void onNetError(com.net.task.ErrorCode errorCode) {
        loading = false;
        callback.onLoadNetworkError(errorCode);
    }

    /**
     * Returns false and sends nothing while a page fetch is running. Otherwise it resets exhausted
     * and sends the current "default" watchlist; zxgId is cleared first, and onSuccess later
     * copies the query's zxgId into the news request.
     */
    public boolean refreshPage() {
        if (!loading) {
            exhausted = false;
            pageLoader.setSelected(WatchlistManager.getInstance().getList("default"));
            pageLoader.zxgId = null;
            pageLoader.sendIfChanged();
            return true;
        }
        return false;
    }

    public void loadNextPage() {
        String id = null;
        // The cursor is the postStr of the last held item, or null for the first page.
        if (items != null && items.size() != 0) {
            ZxgNewsLoader.NewsItem newsItem = items.get(items.size() - 1);
            if (newsItem != null) {
                id = newsItem.postStr;
            }
        }
        if (!loading && !exhausted) {
            loading = true;
            request.loadNews(id);
        }
    }

    @Override
    public void onSuccess(String result) {
        loading = false;
        //更新zxgId
        request.zxgId=pageLoader.zxgId;
        callback.onLoadError(result);
    }

    @Override
    public void onOrderStatusError(String result) {
        loading = false;
        callback.onRefreshError(result);
    }

    @Override
    public void onRetry() {
        loading = false;
        refreshPage();
    }
}
