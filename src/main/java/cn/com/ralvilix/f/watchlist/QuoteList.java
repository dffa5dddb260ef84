/*
 * Paged quote list fixed to five fields per stock, with a clear that drops loaded items and
 * cancels pending requests.
 */
package cn.com.ralvilix.f.watchlist;

import cn.com.ralvilix.quote.PagedStockList;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.StockField;

public final class QuoteList extends PagedStockList {
    /**
     * Fields requested for every stock: name, exchange ID and the three price fields.
     */
    private static final StockField[] columns = new StockField[] {
        StockField.NAME, StockField.EXCHID, StockField.ZJCJ, StockField.ZDF, StockField.ZRSP
    };

    public QuoteList(QuoteListener.Callback listener) {
        setCallback(listener);
        setFields(columns);
    }

    /**
     * Empties the loaded items and cancels requests still in flight.
     */
    public final void clear() {
        itemsByKey.clear();
        cancelPending();
    }

    public final int getEntryCount() {
        return itemsByKey.size();
    }

    @Override
    public final int getBaseOffset() {
        return 3;
    }
}
