/*
 * Single-method callback: implementers receive onRefresh, with no arguments and no result.
 */
package cn.com.ralvilix.hq.zxg;

public interface ZxgRefreshListener {
    void onRefresh();
}
