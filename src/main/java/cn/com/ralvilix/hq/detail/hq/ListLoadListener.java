/*
 * Callback that receives a loaded list of PriceBar entries.
 */
package cn.com.ralvilix.hq.detail.hq;

import java.util.List;

import cn.com.ralvilix.f.f.cache.PriceBar;

public interface ListLoadListener {
    void onListReady(final List<PriceBar> list);
}
