/*
 * Pairs each statement or contract kind with a display name and a function code. Two predicates
 * group the kinds for callers: statement or contract, and printable.
 */
package cn.com.ralvilix.f.l.request;

public enum StatementType {
    DZD("对账单", "122"),
    JGD("交割单", "126"),
    RZRQ_DZD("对账单", "519"),
    RZRQ_JGD("交割单", "520"),
    YPC("已平仓合约", "524"),
    WPC("未平仓合约", "524"),
    TARGET_STOCK("标的证券", "522"),
    SECURITY_STOCK("担保品证券", "521"),
    RQ_AVLLIMIT("融券可融额度", "523"),
    STOCK_SEARCH("查询股票搜索", "548"),
    WJJXSG_SEARCH("未解禁限售股查询", "282");

    private String name;
    /**
     * YPC and WPC share code 524, so a code alone does not identify one constant.
     */
    public String code;
    StatementType(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public final boolean isStatementOrContract() {
        switch (this) {
            case DZD:
            case RZRQ_DZD:
            case YPC:
            case WPC:
            case JGD:
            case RZRQ_JGD:
            case TARGET_STOCK:
            case SECURITY_STOCK:
            case RQ_AVLLIMIT:
                return true;
        }
        return false;
    }

    /**
     * The printable kinds are a subset of isStatementOrContract; WPC counts as a statement kind
     * but is not printable.
     */
    public final boolean isPrintable() {
        switch (this) {
            case DZD:
            case RZRQ_DZD:
            case YPC:
            case JGD:
            case RZRQ_JGD:
                return true;
        }
        return false;
    }
}
