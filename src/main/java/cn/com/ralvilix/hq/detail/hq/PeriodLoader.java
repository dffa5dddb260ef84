/*
 * Wraps a MoneyMarketLoader for one asset id. loadMonths and refreshMonths both call requestMonth
 * with the given count. When loading finishes, the first entry's fields go into a map that is
 * passed to the ResultListener with the full data.
 */
package cn.com.ralvilix.hq.detail.hq;

import java.util.EnumMap;

import cn.com.ralvilix.f.f.cache.MoneyMarketData;
import cn.com.ralvilix.f.f.cache.MoneyMarketLoader;
import cn.com.ralvilix.quote.StockField;

/**
 * 基金历史数据的加载器
 */
public final class PeriodLoader implements MoneyMarketLoader.Listener {
    /**
     * A single map is reused for every result, so each onResult call receives the same instance
     * with its values overwritten.
     */
    private final EnumMap<StockField, Object> values =
            new EnumMap<>(StockField.class);

    private final MoneyMarketLoader loader;
    private final ResultListener listener;

    public PeriodLoader(final String assetId, final ResultListener listener) {
        super();
        loader = new MoneyMarketLoader(this, assetId);
        this.listener = listener;
    }

    public final void loadMonths(final int months) {
        loader.requestMonth(months);

    }

    public final void refreshMonths(final int months) {
        loader.requestMonth(months);

    }

    @Override
    public final void onLoaded() {
        final MoneyMarketData data = loader.data;
        // Index 0 supplies the publish date, wfsy and qrnhsyl values, so the data must hold at
        // least one entry.
        values.put(StockField.PUBLISH_DATE, data.getDate(0));

        values.put(StockField.WFSY, data.getWfsyText(0));     //目前的每万份
        values.put(StockField.QRNHSYL, data.getQrnhsylText(0));   //目前的7日年化收益率 %
        listener.onResult(values, data);
    }

    public interface ResultListener {
        void onResult(final EnumMap<StockField, Object> values,
                      final MoneyMarketData data);
    }
}
