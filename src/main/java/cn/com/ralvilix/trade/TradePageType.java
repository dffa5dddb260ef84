/*
 * Enumerates trade page kinds, grouped by the COMMON, RZRQ, HKSC and other prefixes, each carrying
 * a display label. Labels are not unique: COMMON_CANCEL and RZRQ_CANCEL share one label, as do the
 * two ORDERQUERY and the two BARGAINQUERY constants.
 */
package cn.com.ralvilix.trade;

public enum TradePageType {
    DUALCOLUMNPAGE("双列列表"),
    //普通股票
    COMMON_ORDERQUERY("委托查询"),//委托查询
    COMMON_CANCEL("撤单"),
    COMMON_BARGAINQUERY("成交查询"),
    COMMON_ORDERGATHER("当日委托汇总查询"),
    COMMON_BARGAINGATHER("成交汇总查询"),
    //融资融券账户
    RZRQ_CANCEL("撤单"), //撤单
    RZRQ_ORDERQUERY("委托查询"),//委托查询
    RZRQ_BARGAINQUERY("成交查询"),

    //港股通
    HKSC_REVOLINGFUNDQUERY("回转资金查询"),
    HKSC_DEBTQUERY("负债查询"),
    HKSC_EXCHANGERATE("汇率查询"),
    HKSC_ORDERQUERY("港股通委托查询"),
    HKSC_BARGAINQUERY("港股通成交查询"),
    HKSC_TRANSCATIONCALENDAR("交易日历查询"),
    HKSC_NOTIFYQUERY("通知信息查询"),
    HKSC_LIMIT("额度查询"),
    HKSC_SPREAD("价差查询"),//价差查询
    HKSC_NONSETTLEMENTDETAIL("未交收明细查询"),
    HKSC_DELIVERORDERDETAIL("对账单明细"),
    HKSC_STATEMENTDETAIL("交割单明细"),
    HKSC_PORTFOLIOCOST("证券组合费查询"),
    JZL_APPOINTMENT_DETAIL("预约流水明细"),
    //两融还款
    RZRQ_REPAYPRIOR_DETAIL("合约详情");


    /**
     * This field is separate from Enum.name(), which still returns the constant's identifier, such
     * as COMMON_CANCEL.
     */
    String name;

    TradePageType(String name) {
        this.name = name;
    }
}
