/*
 * A StockRankList that requests with function 2. buildBaseUrl is final, so subclasses such as
 * ClassStockQuery can vary only the parameters.
 */
package cn.com.ralvilix.quote;

public class DefaultStockQuery extends StockRankList {


    public DefaultStockQuery(StockField sortBy, SortOrder sortOrder, StockField[] stockFields,
                             String count, String extra) {
        super(sortBy, sortOrder, stockFields, count, extra);

    }

    @Override
    protected final String buildBaseUrl() {
        return "tc_mfuncno=1100&tc_sfuncno=2";


    }


}
