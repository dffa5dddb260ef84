/*
 * Callbacks by which a loader drives a news list page: showLoading, showEmpty, or showNews with
 * results.
 */
package cn.com.ralvilix.hq.detail.tabs;

import cn.com.ralvilix.f.f.cache.NewsItem;

import java.util.ArrayList;

/**
 * 消息列表视图
 */
public interface NewsListView {

    void showLoading();
    void showEmpty();
    void showNews(ArrayList<NewsItem> newsData);
}
