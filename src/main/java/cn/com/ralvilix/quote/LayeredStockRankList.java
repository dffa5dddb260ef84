/*
 * Ranking list that adds a layer parameter both to page requests, through getExtra, and to the
 * count request, which uses its own URL with a total flag plus the market and class filters.
 */
package cn.com.ralvilix.quote;

/**
 * <p>分层排名加载列表</p>
 */
public final class LayeredStockRankList extends StockRankList {

    private String layer;

    public LayeredStockRankList(StockField sortField, SortOrder sortOrder,
        StockField[] fields, String classFilter, String marketFilter, String layerId) {
        super(sortField, sortOrder, fields, classFilter, marketFilter);
        layer = layerId;
    }

    @Override
    protected final String getExtra() {
        return "&layer=" + layer;
    }

    @Override
    public final void loadCount() {
        String url = "tc_mfuncno=1100&tc_sfuncno=41&gettotal=1";
        url += getExtra();
        url += buildParams();
        StockRequests.queryAsync("STOCK_COUNT", url, this);
    }

    @Override
    protected final String buildBaseUrl() {
        return "tc_mfuncno=1100&tc_sfuncno=41";
    }
}
