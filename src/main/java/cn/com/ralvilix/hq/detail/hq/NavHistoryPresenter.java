/*
 * Picks the net value loader for a StockItem and forwards its NavTable to the history fragment's
 * adapter when loading finishes; the asset id has the form code.marketId.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.f.f.cache.LofLoader;
import cn.com.ralvilix.f.f.cache.NavTable;
import cn.com.ralvilix.f.f.cache.OpenEndedLoader;
import cn.com.ralvilix.hq.StockItem;

/**
 * 净值 历史 的presenter
 */
public final class NavHistoryPresenter
        implements OpenEndedLoader.Listener, LofLoader.Listener{

    /**
     * Typed as Object because it holds either a LofLoader or an OpenEndedLoader, so callers test
     * its type before use.
     */
    Object loader;

    private NavHistoryFragment fragment;

    public NavHistoryPresenter(final NavHistoryFragment fragment,
                  final StockItem item) {
        final String assetId = item.code + "." + item.marketId;
        // Items for which isFund() is true get a LofLoader; all others get an OpenEndedLoader.
        if (item.isFund()) {
            loader = new LofLoader(this, assetId);
        } else {
            loader = new OpenEndedLoader(this, assetId);
        }

        this.fragment = fragment;
    }

    @Override
    public final void onLoaded() {
        NavTable data = null;
        if (loader instanceof LofLoader) {
            data = ((LofLoader)loader).navTable;
        } else if (loader instanceof OpenEndedLoader) {
            data = ((OpenEndedLoader)loader).navTable;
        }
        final NavHistoryFragment fragment = this.fragment;
        // Only an attached fragment, one that has a context, receives the table.
        if (fragment.getContext() != null) {
            final NavHistoryAdapter adapter = fragment.adapter;
            adapter.data = data;
            adapter.notifyDataSetChanged();
        }
    }

}
