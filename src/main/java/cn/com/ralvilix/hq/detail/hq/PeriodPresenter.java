/*
 * Wraps an OpenEndedLoader for one asset id. loadMonths forwards the month count, and on
 * completion the loader's field values and NavTable are passed unchanged to the DataListener.
 */
package cn.com.ralvilix.hq.detail.hq;

import java.util.EnumMap;

import cn.com.ralvilix.f.f.cache.NavTable;
import cn.com.ralvilix.f.f.cache.OpenEndedLoader;
import cn.com.ralvilix.quote.StockField;

/**
 * 基金详细界面数据加载器
 */
public final class PeriodPresenter implements OpenEndedLoader.Listener {
    private final OpenEndedLoader loader;
    private final DataListener listener;

    public PeriodPresenter(final String assetId, final DataListener listener) {
        super();
        loader = new OpenEndedLoader(this, assetId);
        this.listener = listener;
    }

    public final void loadMonths(final int months) {
        loader.requestMonth(months);
    }

    @Override
    public final void onLoaded() {
        listener.onPricesUpdated(loader.fieldValues, loader.navTable);
    }

    /**
     * Implemented by OpenEndedFundFragment, which fills its price block and chart from these two
     * values.
     */
    public interface DataListener {
        void onPricesUpdated(
                final EnumMap<StockField, Object> values, final NavTable navTable);
    }
}
