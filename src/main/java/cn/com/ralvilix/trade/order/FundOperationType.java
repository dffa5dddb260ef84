/*
 * Each kind of fund operation carries a one-character string code, "1" to "7" in declaration
 * order.
 */
package cn.com.ralvilix.trade.order;

/** 基金委托的操作类型 */
public enum FundOperationType {
    SUBSCRIBE("1"),
    PURCHASE("2"),
    REDEEM("3"),
    SPLIT("4"),
    MERGE("5"),
    TRANSFER("6"),
    OLS("7");

    public final String code;

    FundOperationType(String code){
        this.code = code;
    }
}
