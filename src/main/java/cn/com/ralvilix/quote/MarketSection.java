/*
 * Names market-section filters, each exposing value as a string. Numeric constants set id and use
 * its decimal text as value. String constants leave id at 0 and carry either a "|"-joined list or,
 * for GZ_SR, an empty string.
 */
package cn.com.ralvilix.quote;

public enum MarketSection {
    // 沪深
    A(100),// 沪深A股
    B(101),// B股
    ZXB(1001),// 中小板
    CYB(110),// 创业板
    FXJS(901),// 风险警示
    TSZL(900),
    /**
     * Joins the ids of SECTION_DIQU, SECTION_GAINIAN and SECTION_HANGYE, in that order.
     */
    SECTION_ALL("10179|10180|10181"),// 所有板块
    SECTION_HANGYE(10181),// 行业板块
    SECTION_GAINIAN(10180),// 概念板块
    SECTION_DIQU(10179),// 地区板块
    SECTION_ZJH(10182),
    INDEX(2),// 综合指数
    FUND(4),// 沪深基金
    BOND(6),// 沪深债券
    FUTURE(8),// 期货
    HK_MAIN(108),
    HK_CYB(109),

    GZ_ALL("1111|1112|1113|1114|1115"),
    GZ_LW("1111|1114"),
    GZ_LWZR(1111),
    GZ_XYZR(1112),
    GZ_ZSZR(1113),
    GZ_TS(1114),
    GZ_PRESTK(1115),
    GZ_JCC("1112|1113"),
    GZ_B_TO_H(12),
    GZ_SR(""),

    FUND_CLOSE(102),
    FUND_OPEN(103),

    BOND_COMPANY(104),
    BOND_NATION(105),
    BOND_BUYBACK(106),
    BOND_CONVERTIBLE(107),

    FUND_ETF(1020),
    FUND_LOF(1021),
    FUND_FJ(1022),
    FUND_CLOSE_2(1023),
    FUND_CN_MONETARY(1024),

    FUND_SZ_JJT(1030),
    FUND_SS_MONETARY(1031),

    FUND_SSDM(1032),
    LOF_SS(1033),

    NEW_STOCK(1003),// 新股

    RZRQ(20001), //融资融券标的股票
    HGT(20000),
    SGT(20004);

    public int id;
    public String value;

    /**
     * id keeps its default of 0 here, so only value identifies these constants.
     */
    private MarketSection(String value) {
        this.value = value;
    }

    /**
     * value mirrors id, for example 100 becomes "100".
     */
    private MarketSection(int id) {
        this.id = id;
        this.value = String.valueOf(id);
    }
}
