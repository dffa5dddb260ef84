/*
 * Connects a MoneyMarketLoader, built for the asset id code.marketId, to the history fragment.
 * When the loader reports completion, its data is handed to the fragment's adapter and the list is
 * refreshed.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.f.f.cache.MoneyMarketData;
import cn.com.ralvilix.f.f.cache.MoneyMarketLoader;
import cn.com.ralvilix.hq.StockItem;

/**
 * 货币基金 历史 的presenter
 */
public final class MoneyMarketPresenter  implements MoneyMarketLoader.Listener{

    MoneyMarketLoader loader;

    private MoneyMarketHistoryFragment fragment;

    public MoneyMarketPresenter(final MoneyMarketHistoryFragment fragment,
                  final StockItem item) {
        final String assetId = item.code + "." + item.marketId;
        loader = new MoneyMarketLoader(this, assetId);

        this.fragment = fragment;
    }

    @Override
    public final void onLoaded() {
        final MoneyMarketData data = loader.data;
        final MoneyMarketHistoryFragment fragment = this.fragment;
        if (fragment.getContext() != null) {
            final MoneyMarketAdapter adapter = fragment.adapter;
            adapter.data = data;
            adapter.notifyDataSetChanged();
        }
    }


}
