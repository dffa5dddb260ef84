/*
 * Enumerates the trading, query, corporate-action and setting entries of the menu. The constants
 * carry no data, so they are told apart only by name and ordinal.
 */
package cn.com.ralvilix.trade.hksc;

public enum TradeMenuItem {
    Main,
    Buy,
    SellLot,
    SellFraction,
    CancelOrder,
    OrderQuery,
    BargainQuery,
    RevolvingFundQuery,
    DebtQuery,
    NonSettlementDetail,
    DeliveryOrder,
    StatementQuery,
    PortfolioCost,
    ExchangeRateQuery,
    SpreadQuery,
    TargetStockQuery,
    LimitQuery,
    TransactionCalendar,
    Vote,
    VoteQuery,
    CompanyActionDeclaration,
    CompanyActionQuery,
    CompanyActionCancel,
    /**
     * 点击通知栏
     */
    clickNotificationQuery,
    //设置
    TradeRightSetting,
    TradeRightQuery,
    DefaultMarketSetting,
}
