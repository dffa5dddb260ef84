/*
 * Fixed set of trade actions, each with a display label. labels() lists the labels in
 * displayOrder, which puts XJHK before MQHQ, unlike the declaration order. fromLabel maps a label
 * back to its action through a map filled once when the class loads.
 */
package cn.com.ralvilix.trade;

import java.util.HashMap;

public enum TradeType {
    MQHK("卖券还款"),
    MQHQ("买券还券"),
    XJHK("现金还款"),
    XQHQ("现券还券"),
    WTCD("委托撤单"),
    HYZQ("合约展期"),
    ZJCC("我的资产"),
    DBHZ("担保品划转");

    private final static HashMap<String, TradeType> labelMap = new HashMap<>();
    private final static TradeType[] displayOrder = new TradeType[]{MQHK, XJHK, MQHQ, XQHQ, WTCD, HYZQ, ZJCC, DBHZ};

    static {
        for (TradeType tradeType : TradeType.values()) {
            labelMap.put(tradeType.label, tradeType);
        }
    }

    public String label;

    TradeType(String label) {
        this.label = label;
    }

    /**
     * Returns null for any text that is not one of the labels.
     */
    public static TradeType fromLabel(String short_label) {
        return labelMap.get(short_label);
    }

    public static String[] labels() {
        String[] result = new String[displayOrder.length];
        for (int i = 0; i < result.length; ++i)
            result[i] = displayOrder[i].label;
        return result;
    }
}
