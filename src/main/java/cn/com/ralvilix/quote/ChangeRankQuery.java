/*
 * A StockRankList that differs from its base only in the request prefix, function 11; the
 * constructor arguments pass straight through.
 */
package cn.com.ralvilix.quote;

public final class ChangeRankQuery extends StockRankList {


    public ChangeRankQuery(StockField sortBy, SortOrder sortOrder, StockField[] stockFields,
                           String count, String extra) {
        super(sortBy, sortOrder, stockFields, count, extra);

    }

    @Override
    protected final String buildBaseUrl() {
        return "tc_mfuncno=1100&tc_sfuncno=11";


    }


}
