/*
 * Plain holder for one stock or section detail, with public and mostly string fields;
 * DetailResponseHandler fills it and may rewrite volume into lots using lotSize.
 */
package cn.com.ralvilix.quote;

/**
 * 股票快照
 */
public final class StockSnapshot {
    public String code;
    public String name;
    public String latestPrice;
    public String changePercent;
    public String changeAmount;
    public String amount;
    public String volume; // unit 手
    public String upCount;
    public String downCount;
    public String flatCount;
    public int precision; // 精度
    public int trend; // 涨跌
    public int lotSize;
}
