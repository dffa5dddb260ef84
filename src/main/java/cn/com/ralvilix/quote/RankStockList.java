/*
 * Ranking list whose page requests use a sorted ranking URL and whose count request uses a
 * separate URL carrying only the market and class filters, without getExtra.
 */
package cn.com.ralvilix.quote;

public final class RankStockList extends StockRankList {

    public RankStockList(StockField sortField, SortOrder sortOrder, StockField[] fields, String classFilter, String marketFilter) {
        super(sortField, sortOrder, fields, classFilter, marketFilter);
    }

    @Override
    public final void loadCount() {
        String url = "tc_mfuncno=1100&tc_sfuncno=16&zskind=gz";
        url += buildParams();
        StockRequests.queryAsync("STOCK_COUNT", url, this);
    }

    @Override
    protected final String buildBaseUrl() {
        return "tc_mfuncno=1100&tc_sfuncno=11&sr_flag=1";
    }
}
