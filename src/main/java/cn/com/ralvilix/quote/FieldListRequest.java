/*
 * Builds the query string for a custom stock pool from the requested fields merged with a fixed
 * base set, and the request reports itself as auto-refreshing. setFields rebuilds the field set
 * and then calls refresh, so the next request uses the new fields.
 */
package cn.com.ralvilix.quote;

import java.util.EnumSet;

/**
 * 自定义股票池通用请求
 */
public final class FieldListRequest extends FullStockList implements FieldsConfigurable {
    //基本属性，不让用户取消。这些属性缺少了，很多功能就无法实现了
    private static final EnumSet<StockField> baseFields = EnumSet.of(StockField.CODE,
                                StockField.NAME, StockField.EXCHID, StockField.CLASSID, StockField.PRECISION, StockField.ZHD, StockField.ZRSP);
    private final EnumSet<StockField> fieldSet = EnumSet.noneOf(StockField.class);

    public FieldListRequest(StockField[] fields) {
        applyFields(fields);
    }

    /**
     * The set is rebuilt from scratch with the base fields first, then each requested field; any
     * volume field also adds LOTSIZE, and duplicates collapse because the set is an EnumSet.
     */
    private void applyFields(StockField[] fields) {
        fieldSet.clear();
        fieldSet.addAll(baseFields);
        for (StockField field : fields) {
            fieldSet.add(field);
            if (field.isVolume()) {
                fieldSet.add(StockField.LOTSIZE);
            }
        }
    }

    @Override
    public final void setFields(StockField[] fields) {
        applyFields(fields);
        refresh();
    }

    @Override
    protected final String buildUrl() {
        // Codes are joined with a trailing pipe, so fields with codes 1 and 5 give "field=1|5|".
        // EnumSet iterates in declaration order, not in request order.
        String url = "tc_mfuncno=1100&tc_sfuncno=13&field=";
        StringBuilder b = new StringBuilder(url);
        for (StockField field : fieldSet) {
            b.append(field.code).append("|");
        }

        return b.toString();
    }

    @Override
    public final boolean isAutoRefresh() {
        return true;
    }
}
