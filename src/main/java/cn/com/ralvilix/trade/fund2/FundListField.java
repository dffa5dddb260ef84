/*
 * Lists the server field names for one fund list row; adapters and filters look fields up by these
 * keys.
 */
package cn.com.ralvilix.trade.fund2;

public enum FundListField {
    FUNDCODE("ofcode"), //基金代码
    FUNDNAME("ofname"), //基金名称
    FUNDVALUE("nav"), //基金净值
    RISKTYPE("~risklevel"), //风险类型
    TACODE("tacode"), //ta代码
    TANAME("taname"), //ta名称
    STATUSDESC("~ofstatus"); //基金状态描述

    String key;

    FundListField(String key) {
        this.key = key;
    }

    /**
     * Returns the seven keys in declaration order, so FUNDCODE's "ofcode" comes first.
     */
    public static String[] getKeys() {
        String[] result = new String[values().length];
        int i = 0;
        for (FundListField field : values()) result[i++] = field.key;
        return result;
    }
}
