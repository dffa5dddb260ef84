package cn.com.ralvilix.trade.fund2;

/**
 * Operations the open-fund screens route to. The menu and detail screens emit only some of them.
 */
public enum OpenFundOperation {
    SUBSCRIBE,// 认购
    PURCHASE, // 申购
    REDEEM,   // 赎回
    FIXEDINVESTMENT, // 定期投资
    FIXEDINVESTMENTCANCEL,// 定期投资撤销列表
    FIXEDINVESTMENTDETAILCANCEL,//定期投资撤销
    TRANSFORM,// 基金转换
    BONUSSETTING,// 分红方式设置
    CANCEL,             // 委托撤销列表
    CANCEL_DETAIL,        // 委托撤销单
    SHAREQUERY,         // 份额查询（全部）
    SHAREQUERYDETAIL,  // 份额查询（明细）
    SHARERESET,
    ORDERQUERY,         // 委托查询
    BARGAINQUERY,       // 成交查询
    FUNDINFORQUERY,     // 基金信息查询
    ACCOUNTQUERY        // 账户信息查询
}
