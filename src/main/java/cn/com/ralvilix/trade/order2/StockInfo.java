package cn.com.ralvilix.trade.order2;

/**
 * Plain holder for one stock query result. Every value stays a string, exactly as the server sent
 * it.
 */
public final class StockInfo {
    /** 交易帐户 */
    public String secuId;
    /** 证券代码 */
    public String stockCode;
    /** 证券名称 */
    public String stockName;
    /** 市场代码 */
    public String market;
    /** 最大可交易数量 */
    public String maxStockQty;
    /** 提示信息 */
    public String errorInfo;
    /** 计算价格 */
    public String calPrice;
}
