/*
 * Lists the tips the app can ask for, and each constant pairs a business type from "1" to "5" with
 * a tip key. TipManager looks tips up by these two strings, so they must exactly match the
 * busitype and tips_key columns the server returns. The business type also sets the group that
 * TipCache replaces together when the server reports a new version.
 */
package cn.com.ralvilix.device;

/**
 * 提示来源key定义
 */
public enum TipKey {

    /** 融资融券提示 */
    RZRQ_SSWCDBBL("1", "rzrq_sswcdbbl"),//实时未冲担保比例说明
    RZRQ_WCDBBL("1", "rzrq_wcdbbl"),//维持担保比例说明
    CREDIT_BUY("1", "rzrq_rzmr"),//融资买入说明
    CREDIT_SELL("1","rzrq_rqmc"),//融券卖出规则
    RZRQ_ZQSQ("1", "rzrq_zqsq"),
    RZRQ_ZHZZC("1", "rzrq_zhzzc"),
    RZRQ_ZZC("1", "rzrq_zzc"),
    COLLATERAL_TRANSFER_OUT("1", "rzrq_dbphc"),
    RZRQ_ZQZYH("1", "rzrq_yzzz_zqzyh"),
    RZRQ_EDTZ("1", "rzrq_edtz"),
    RZRQ_XGMM("1","rzrq_xgmm"),

    REPAY_MONEY_RULE("1", "rzrq_hkgz"),
    REPAY_STOCK_RULE("1", "rzrq_hqgz"),


    /** 系统常量 */
    SYS_CCGTBGZ("2", "sys_ccgtbgz"), //持仓股统表规则说明
    SYS_CCGSM("2", "sys_ccgsm"),     //持仓股说明

    /** 普通交易 */
    PTJY_XGMM("3", "ptjy_xgmm"),  //普通交易 申购密码/赎回密码
    COMMON_FUNDRISKTIP("3","ptjy_cnjj_fxts"), //风险提示信息

    /** 导客宝 */
    DKB_MZSM("4", "dkb_mzsm"),// 证券名字说明
    DKB_STKLIST_TIPS("4", "dkb_stklist_tips"), // 证券列表推荐数量说明

    /**
     * This constant belongs to business type "3" even though it is listed after the "4" group;
     * grouping depends only on the string.
     */
    OTC_BUY_TIP("3", "ptjy_otc_gmts"),
    OPENFUND_FIXEDINVESTMENT_TIP("3", "ptjy_kfsjj_dtxys"), // 定投协议
    TTL_AVAILABLE_TIP("3","ptjy_ttl_kyedtsxx"),   // 天天乐可用余额提示信息
    TTL_AUTOBUY_TIP("3","ptjy_ttl_zdxztsxx"),   // 天天乐自动续作提示信息
    TTL_OPENRIGHT("3", "ptjy_ttl_ktqxtsxx"), // 天天乐开通权限提示信息
    JZL_AVAILABLE_TIP("3", "ptjy_jzl_kyedtsxx"), // 金钟罩可用余额提示信息
    JZL_ADJUSTNUM("3", "ptjy_jzl_tzxztsxx"), // 金钟罩调整续作提示信息

    /** 热点资讯 */
    // 信息公告
    ZX_YG_YGGD("5", "zx_yg_yggd"), //事件公告
    ZX_YG_YGZH("5", "zx_yg_ygzh"), //中韩自贸区
    ZX_YG_YGTG("5", "zx_yg_ygtg"), //投顾观点
    /**
     * The constant name and the key string differ, and lookups use only the string.
     */
    ZX_YG_GZMZSM("5", "zx_yg_gdmzsm"), //热点发布者规则和名字说明
    ZX_YG_PUSHTIPS("5", "zx_yg_pushtips"), //热点推送取值规则
    ZX_YG_PUBLISHEXPIRE("5", "zx_yg_gdexpire"),
    ZX_YG_LOCALEXPIRE("5", "zx_yg_operexpire"), //客户端过期时间
    ZX_YG_ZHFXTS("5", "zx_yg_zhfxts");


    /**
     * These fields are package-private and are read by TipManager to build the lookup key.
     */
    final String busiType;
    final String tipKey;

    private TipKey(String busiType, String tipKey) {
        this.busiType = busiType;
        this.tipKey = tipKey;
    }
}
