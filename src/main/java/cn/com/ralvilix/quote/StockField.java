/*
 * Lists the stock quote fields, each with a Chinese display label (desc), a wire key and a numeric
 * code. Two lookup maps are built once when the enum is initialised: one by key for fromKey and
 * one by the code as a decimal string for fromCode. Constants with an empty key or a zero code
 * stay out of the matching map. The is* methods sort fields into display groups such as percent,
 * money, volume and price, and isSigned adds three fields to the percent group. toString returns
 * the key, not the constant name.
 */
package cn.com.ralvilix.quote;

import java.util.HashMap;
import java.util.Map;

/**
 * 股票字段
 */
public enum StockField {
    EXCHID("交易市场", "exchid", 1),
    CLASSID("类别", "classid", 2),
    CODE("代码", "code", 3),
    NAME("股票名称", "name", 4),
    PRECISION("精度", "precision", 6),
    LOTSIZE("每手数量", "lotsize", 8),
    ZRSP("昨收价", "zrsp", 11),
    JRKP("今开价", "jrkp", 13),
    ZGCJ("最高价", "zgcj", 14),
    ZDCJ("最低价", "zdcj", 15),
    ZJCJ("最新价", "zjcj", 16),
    CJSL("成交数量", "cjsl", 17),
    CJJE("成交金额", "cjje", 18),
    /**
     * Code 2000 is distinct from every other code, so fromCode("2000") returns this constant and
     * not CJJE.
     */
    CJJE_IMPORT("成交额（亿）", "cjjezyzs", 2000),
    ZHD("涨跌", "zhd", 20),
    ZDF("涨跌幅", "zdf", 21),
    ZHF("振幅", "zhf", 22),
    LIMUP("涨停价", "zt", 24),
    LIMDOWN("跌停价", "dt", 25),
    SYL("市盈率", "syl", 26),
    HSL("换手率", "hsl", 27),
    WB("委比", "wb", 29),
    LB("量比", "lb", 30),
    M5ZDF("5分钟涨跌幅", "m5zdf", 31),
    CJJJ("成交均价", "cjjj", 32),
    HQDATETIME("行情日期", "lastupd", 33),
    NP("内盘", "np", 35),
    WP("外盘", "wp", 36),
    ZGB("总股本", "zgb", 101),
    LTGB("流通股本", "ltgb", 102),
    /**
     * A code of 0 keeps this and each later zero-code constant out of codeMap, so fromCode can
     * reach them only through their non-zero codes, which they lack.
     */
    STATUS("行情状态", "status", 0),
    GZSTATUS("股转状态", "gzstatus", 0),

    BJ1("买一", "bj1", 50),
    BJ2("买二", "bj2", 0),
    BJ3("买三", "bj3", 0),
    BJ4("买四", "bj4", 0),
    BJ5("买五", "bj5", 0),

    BL1("买一数量", "bl1", 0),
    BL2("买二数量", "bl2", 0),
    BL3("买三数量", "bl3", 0),
    BL4("买四数量", "bl4", 0),
    BL5("买五数量", "bl5", 0),

    SJ1("卖一", "sj1", 70),
    SJ2("卖二", "sj2", 0),
    SJ3("卖三", "sj3", 0),
    SJ4("卖四", "sj4", 0),
    SJ5("卖五", "sj5", 0),

    SL1("卖一数量", "sl1", 0),
    SL2("卖二数量", "sl2", 0),
    SL3("卖三数量", "sl3", 0),
    SL4("卖四数量", "sl4", 0),
    SL5("卖五数量", "sl5", 0),

    BK_LZ_NAME("领涨股", "lzname", 0),
    BK_LZ_ZJCJ("", "lzzjcj", 0),
    BK_LZ_ZDF("", "lzzdf", 0),

    HGTED_HGT("沪股通当日剩余额度", "ggt_init_ed", 0),
    HGTED_GGT("港股通当日剩余额度", "ggt_left_ed", 0),

    SGT_INITED("深股通初始额度", "sgt_init_ed", 0),
    SGT_LEFTED("深股通日中剩余额度", "sgt_left_ed", 0),

    YBSL("样本数量", "ybsl", 0),
    YBJJ("样本均价", "ybjj", 0),
    PJGB("平均股本(亿股)", "pjgb", 0),
    ZSZ("总市值(万亿)", "zsz", 0),
    ZBL("占比率", "zbl", 0),

    DATE("日期", "date", 0),
    QUIT_DATE("退市日期", "quitdate", 0),

    /**
     * Empty keys keep AH_A, AH_H and HQTIME out of keyMap, and their toString yields "".
     */
    AH_A("A股", "", 0),
    AH_H("H股", "", 0),
    AH_DIFF("溢价(H/A)", "ahdiff", 0),

    HQDATE("行情日期", "hqda", 0),
    HQTIME("行情时间", "", 0),

    UPS("涨家数", "ups", 206),
    NORMALS("平家数", "normals", 207),
    DOWNS("跌家数", "downs", 208),

    DWJZ("单位净值", "dwjz", 0),
    LJJZ("累计净值", "ljjz", 0),
    QYJZ("前一净值", "qyjz", 0),
    ZXGM("最新规模", "zxgm", 0),
    JJLX("基金类型", "jjlx", 0),

    WEEK1("近一周", "1week", 0),
    MONTH1("近一月", "1month", 0),
    MONTH3("近三月", "3months", 0),
    YEAR1("近一年", "1year", 0),
    THISYEAR("今年以来", "thisyear", 0),
    ESTABLISHED("成立以来", "established", 0),
    WFSY("万份收益", "wfsy", 0),
    QRNHSYL("七日年化", "nhsyl", 0),
    ZSSSL("做市商数量", "zsssl", 0),
    PUBLISH_DATE("公布日期", "publishdate", 0),

    /**
     * The one-argument constructor gives these four constants an empty key and code 0, so neither
     * lookup method can return them.
     */
    ZDSYMBOL("涨跌标志"),
    ZGB_VALID("股本市值标志"),
    ZMV("总市值"),
    LTMV("流通市值");

    final public String desc;
    final public String key;
    final public int code;

    private StockField(String desc) {
        this.desc = desc;
        this.key = "";
        this.code = 0;
    }

    private StockField(String desc, String key, int code) {
        this.desc = desc;
        this.key = key;
        this.code = code;
    }

    /**
     * Filled in the static block: Java forbids an enum constructor from reading these non-constant
     * static fields, since the constants are built before the maps exist.
     */
    private final static Map<String, StockField> keyMap = new HashMap<>();
    private final static Map<String, StockField> codeMap = new HashMap<>();

    static {
        // Each map is keyed through toString(), which returns key, so keyMap maps "zjcj" to ZJCJ;
        // if two constants shared a key, the later one would replace the earlier.
        for (StockField v : values()) {
            String sv = v.key;
            if (sv.length() > 0)
                keyMap.put(v.toString(), v);
        }

        // The code is stored as String.valueOf, so ZJCJ is under "16" and lookups must pass the
        // code as text.
        for (StockField v : values()) {
            int iv = v.code;
            if (iv != 0)
                codeMap.put(String.valueOf(iv), v);
        }
    }

    /**
     * 根据Key获取StockField
     * @param value 键值
     */
    public static StockField fromKey(String value) {
        // Returns null for an unknown key, including "".
        return keyMap.get(value);
    }

    /**
     * 根据Code获取StockField
     * @param value 代码
     */
    public static StockField fromCode(String value) {
        // Returns null for "0" or any code not listed; StockField.fromCode is how
        // QueryResponseHandler turns a header "sort" value into a field.
        return codeMap.get(value);
    }

    // 以百分比显示的字段
    public final boolean isPercent() {
        switch (this) {
            case ZDF:
            case ZHF:
            case HSL:
            case WB:
            case M5ZDF:
            case BK_LZ_ZDF:
            case AH_DIFF:
            case ZBL:
            case QRNHSYL:
                return true;
            default:
                return false;
        }
    }

    public final boolean isMoney() {
        // Groups the turnover amount, market values and share capital fields.
        switch (this) {
            case CJJE:
            case ZMV:
            case LTMV:
            case ZGB:
            case LTGB:
                return true;
            default:
                return false;
        }
    }

    // 成交量显示
    public final boolean isVolume() {
        switch (this) {
            case CJSL:
            case WP:
            case NP:
                return true;
            default:
                return false;
        }
    }

    /**
     * This set overlaps the percent fields ZDF, ZHF, HSL, WB and M5ZDF and also takes CJJE, SYL
     * and LB.
     */
    public final boolean isPriceField() {
        switch (this) {
            case ZDF:
            case ZHF:
            case HSL:
            case WB:
            case M5ZDF:
            case CJJE:
            case ZJCJ:
            case ZHD:
            case SYL:
            case LB:
            case ZGCJ:
            case ZDCJ:
            case JRKP:
            case ZRSP:
            case LIMUP:
            case LIMDOWN:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for LB, HGTED_HGT and HGTED_GGT, and otherwise exactly when isPercent is true, so ZDF
     * returns true and ZJCJ returns false.
     */
    public final boolean isSigned() {
        switch (this) {
            case LB:
            case HGTED_HGT:
            case HGTED_GGT:
                return true;
            default:
                return isPercent();
        }
    }

    @Override
    public final String toString() {
        // String concatenation and printing show the key, for example "zjcj" for ZJCJ; name() and
        // valueOf still use the constant name.
        return key;
    }
}
