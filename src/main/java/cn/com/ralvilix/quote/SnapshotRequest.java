/*
 * Rank snapshot request that passes sort, field, category and description settings to
 * StockRankList and supplies sub-function 4 as its base query.
 */
package cn.com.ralvilix.quote;

/**
 * 涨跌排行请求(快照)
 */
public final class SnapshotRequest extends StockRankList {

	public SnapshotRequest(StockField sortField, SortOrder sortOrder,
			StockField[] fields, String category, String desc) {
		super(sortField, sortOrder, fields, category, desc);
	}

	@Override
	protected final String buildBaseUrl() {
	    return "tc_mfuncno=1100&tc_sfuncno=4";
	}
}
