/*
 * A StockRankList that sets only its request prefix, function 12; the constructor passes its five
 * arguments unchanged to the superclass.
 */
package cn.com.ralvilix.quote;

public final class VolumeRankQuery extends StockRankList {


    public VolumeRankQuery(StockField sortBy, SortOrder sortOrder, StockField[] fields,
                           String filterCondition, String extraParams) {
        super(sortBy, sortOrder, fields, filterCondition, extraParams);

    }

    @Override
    protected final String buildBaseUrl() {
        return "tc_mfuncno=1100&tc_sfuncno=12";


    }


}
