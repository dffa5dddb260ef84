/*
 * Identifies the screens of the section; OtcMainFragment requests five of them through its
 * listener.
 */
package cn.com.ralvilix.trade.otc;

public enum OtcScreen {
    Main,
    ProductList,
    ProductInfo,
    Buy,
    Positions,
    PositionDetail,
    PositionRedeem,
    CancelOrder,
    OrderQuery,
    OrderQueryDetail,
    ContractQuery
}
