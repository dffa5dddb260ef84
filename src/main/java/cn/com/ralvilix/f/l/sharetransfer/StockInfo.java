/*
 * Holds the stock details parsed by StockOrderTrade, and buyUnit keeps 1000 unless the reply
 * carries a parsable value.
 */
package cn.com.ralvilix.f.l.sharetransfer;

public final class StockInfo {
    public String stockCode;
    public String stockName;
    public String market;
    public String price;
    public int buyUnit = 1000;
}
