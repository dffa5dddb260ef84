/*
 * One batch line; submitBatch sends its seq, stockCode, quantity and price.
 */
package cn.com.ralvilix.trade.order3;

public final class BatchOrderItem {
    public String seq;
    public String orderNo;
    public String stockCode;
    public String price;
    public String quantity;
    public String params;
}
