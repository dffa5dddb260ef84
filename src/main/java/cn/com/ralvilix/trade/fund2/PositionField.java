/*
 * Maps the four fund position columns to server field names; getKeys feeds them to
 * FieldMapUtil.filterFieldMap in PositionAdapter.
 */
package cn.com.ralvilix.trade.fund2;

public enum  PositionField {
    FUNDCODE("ofcode"), //基金代码
    FUNDNAME("ofname"), //基金名称
    AMOUNT("ofbal"), //持仓数量
    AVAILABLE("ofavl"); //可用数量

    String key;

    PositionField(String key) {
        this.key = key;
    }

    /**
     * Returns the four keys in declaration order: "ofcode", "ofname", "ofbal", "ofavl".
     */
    public static String[] getKeys() {
        String[] result = new String[values().length];
        int i = 0;
        for (PositionField field : values()) result[i++] = field.key;
        return result;
    }
}
