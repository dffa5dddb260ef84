/*
 * Plain holder of one stock-position row, with every value kept as a string and no behaviour of
 * its own.
 */
package cn.com.ralvilix.trade.order2;

public final class StockPosition {
    /** 交易帐户 */
    public String secuId;
    /** 证券代码 */
    public String stockCode;
    /** 市场代码 */
    public String market;
    /** 股票余额 */
    public String stockBalance;
    /** 可用余额 */
    public String availableQty;
    /** 提示信息 */
    public String remark;
    /** 持仓类型 */
    public String holdingType;
}
