/*
 * A single cached order, kept by OrderCache and written and read field by field by
 * OrderRecordSerializer; tradeType holds a LoginType id.
 */
package cn.com.ralvilix.trade.order3;

public class OrderRecord {

    public String stockCode;

    public int seqNo;

    public int direction;

    public String orderNo;

    public String date;

    public String account;

    public String name;

    public int tradeType;

    @Override
    public String toString() {
        return "Order " + name + "(" + orderNo + "," + seqNo +")";
    }

}
