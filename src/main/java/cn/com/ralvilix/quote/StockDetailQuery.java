/*
 * Requests detail rows for a fixed set of security codes through function 1. It asks for the
 * caller's fields plus a base set that every row carries.
 */
package cn.com.ralvilix.quote;

import java.util.EnumSet;

public final class StockDetailQuery extends FullStockList {

    private static final EnumSet<StockField> BASE_FIELDS = EnumSet.of(StockField.CODE, StockField.NAME,
            StockField.EXCHID, StockField.CLASSID, StockField.PRECISION);

    private final String[] codes;
    private final EnumSet<StockField> fields;
    private final boolean finished;

    /**
     * @param stockFields 所需字段列表
     * @param codes       证券代码
     */
    public StockDetailQuery(StockField[] stockFields, String[] codes) {
        // Copying leaves the shared BASE_FIELDS unchanged, and the EnumSet drops fields given
        // twice.
        this.fields = EnumSet.copyOf(BASE_FIELDS);
        for (StockField f : stockFields) {
            fields.add(f);
            // Each volume field also pulls in LOTSIZE.
            if (f.isVolume()) {
                fields.add(StockField.LOTSIZE);
            }
        }

        this.codes = codes;
        this.finished = false;
    }

    /**
     * finished is final and set to false in the constructor, so this returns false.
     */
    public final boolean isAutoRefresh() {
        return finished;
    }

    protected final String buildUrl() {
        final StringBuilder sb = new StringBuilder("tc_mfuncno=1100&tc_sfuncno=1");
        // 字段名
        sb.append(QuoteUtil.buildFieldParam(fields));
        // 证券代码
        sb.append("&code=");
        // Each code is followed by "|": {"600000","000001"} gives "&code=600000|000001|".
        for (String s : codes)
            sb.append(s).append("|");
        return sb.toString();
    }

}
