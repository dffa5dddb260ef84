/*
 * Contract for a tab page that reloads its data on demand.
 */
package cn.com.ralvilix.hq.detail.hq;

/**
 * Tab页面刷新
 */
public interface Refreshable {
    void onRefresh();
}
