package cn.com.ralvilix.trade.sharetransfer;

/**
 * Tabs of the share transfer trading screen.
 */
public enum TradeTab {
    /**
     * 交易主页项
     */
    Main,
    /**
     * 委托买入项
     */
    Buy,
    /**
     * 委托卖出项
     */
    Sell,
    /**
     * 委托撤销项
     */
    Cancel,
    /**
     * 委托查询页
     */
    OrderQuery,
    /**
     * 成交查询页
     */
    BargainQuery,
    /**
     * This entry has no description.
     */
    ShareHq,
    /**
     * 申报查询
     */
    PrestockDecl,
    /**
     * 成交查询
     */
    PrestockBargain
}
