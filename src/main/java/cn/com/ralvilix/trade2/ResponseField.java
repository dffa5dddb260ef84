/*
 * Maps server column names to response fields. A field can have several names, as MARGIN_RATE and
 * CREDIT_AVL do with three each. The static block indexes every name into BY_KEY, and fromKey
 * looks a name up there.
 */
package cn.com.ralvilix.trade2;

import java.util.HashMap;
import java.util.Map;

public enum ResponseField {
    MAX_AMOUNT("maxstkqty"),//最大可买最大可卖
    AVAILABLE_MONEY("fundavl"),//可用资金
    MARKET("market"),//市场代码
    TIP_TYPE("tiptype"),//提示类型
    TIP("tips"),//提示
    CALC_PRICE("calprice"),//最新价
    ERROR_INFO("errorinfo"),//错误信息
    SECUID("secuid"),//股东代码
    PLEDGR_RATE("pledgerate"),//履约保证金比例
    MARGIN_RATE("marginrate", "fmarginrate", "dmarginrate"),//融资融券保证金比例
    CREDIT_AVL("creditavl", "fcreditavl", "dcreditavl"),//可用数值
    STOCK_AVL("stkavl"),//可用数量
    STOCK_REMAIN("stkremain"),//账户持仓数量
    FUND_CODE("ofcode"),//基金代码
    FUND_NAME("ofname"),//基金名称
    STOCK_CODE("stkcode"),//股票代码
    STOCK_NAME("stkname"),//股票名称
    STOCK_CODE_1("stkcode1"),//当前成份股代码
    STOCK_NAME_1("stkname1"),//当前成份股名称
    RATIO_1("bl1"),//当前持仓比例
    STOCK_CODE_2("stkcode2"),//下一成份股代码
    STOCK_NAME_2("stkname2"),//下一成份股名称
    RATIO_2("bl2"),//下一成份股比例
    UNIT("unit"),//单位(股)
    UNIT_TYPE("unittype"),//计价单位
    HKSC_PRICE_UNIT("priceunit"),//港股通价格单位
    HKSC_SUPPORT_MARKET("codesupport"),//港股通是否市场方向合规
    IS_CHECKSDX("ischecksdx"),//是否校验上海风险揭示书
    RISK_LEVEL("~risklevel");

    public final String[] keys;

    ResponseField(String... keys) {
        this.keys = keys;
    }

    public static ResponseField fromKey(String key) {
        // Unknown names give null, which ResponseParser uses to skip a column.
        return ResponseField.BY_KEY.get(key);
    }

    private static final Map<String, ResponseField> BY_KEY = new HashMap<>();

    static {
        for (ResponseField field : ResponseField.values()) {
            for (String k : field.keys) {
                ResponseField.BY_KEY.put(k, field);
            }
        }
    }
}
