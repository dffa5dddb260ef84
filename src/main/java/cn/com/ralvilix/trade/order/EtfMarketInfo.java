/*
 * Plain holder for the fund and market fields that CrossMarketEtfOrder appends to its submit
 * request.
 */
package cn.com.ralvilix.trade.order;

public final class EtfMarketInfo {
    /** 基金代码 */
    public String ofCode;
    /** 基金市场 */
    public String market;
    /** 联结市场 */
    public String linkMarket;
    /** 联结证券账户 */
    public String linkSecuid;
    /** 证券市场 */
    public String secuMarket;
}
