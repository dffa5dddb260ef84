/*
 * A StockRankList that fetches its rows with function 17, counts them with function 16 and
 * zskind=ah, and adds a sort on StockField.AH_DIFF through getExtra.
 */
package cn.com.ralvilix.quote;

import com.net.number.RecordTable;

import java.util.EnumMap;

public final class AhStockListQuery extends StockRankList {

    public AhStockListQuery(StockField sortBy, SortOrder sortOrder) {
        super(sortBy, sortOrder);
    }

    @Override
    protected final String buildBaseUrl() {
        return "tc_mfuncno=1100&tc_sfuncno=17";
    }

    @Override
    public final void loadCount() {
        // The count request uses the tag "STOCK_COUNT" with this object as the listener;
        // buildParams comes from the superclass chain.
        StockRequests.queryAsync("STOCK_COUNT", "tc_mfuncno=1100&tc_sfuncno=16&zskind=ah" + buildParams(), this);
    }

    @Override
    protected final void parseItems(RecordTable table, int start) {
        // start and the cursor advance together, so rows land at consecutive positions: start 20
        // with three rows fills 20, 21 and 22.
        for (table.first(); !table.isAfterEnd(); table.next(), start++) {
            final EnumMap<StockField, Object> item = new EnumMap<>(StockField.class);
            QuoteUtil.parseFields(table, item);
            itemsByPosition.put(start, item);
        }
    }

    @Override
    protected final String getExtra() {
        return  "&sortfield=" + StockField.AH_DIFF.key;
    }
}
