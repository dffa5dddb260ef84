/*
 * Results and failures a ZxgListLoader reports to its owner: loaded items, query and page errors,
 * and two kinds of network error.
 */
package cn.com.ralvilix.hq.zxg;

import java.util.ArrayList;

import cn.com.ralvilix.f.watchlist.ZxgNewsLoader;

/**
 * on item loaded, callback to fragment.
 */
public interface ZxgLoadCallback {
    void onItemsLoaded(ArrayList<ZxgNewsLoader.NewsItem> newsItemArrayList);

    void onLoadError(String error);

    void onRefreshError(String error);

    void onLoadFailed(String error);

    void onLoadNetworkError(com.net.task.ErrorCode errorCode);

    void onRefreshNetworkError(com.net.task.ErrorCode errorCode);
}
