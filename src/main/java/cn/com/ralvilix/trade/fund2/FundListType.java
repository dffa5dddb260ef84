package cn.com.ralvilix.trade.fund2;

/**
 * Selects which fund list to open; FundSubscribeFragment opens SUBSCRIBELIST.
 */
public enum FundListType {
    // 认购
    SUBSCRIBELIST,
    // 申购
    PURCHASELIST,
    // 定投
    FIXEDINVESTMENTLIST,
    // 转入
    ROLLINLIST
}
