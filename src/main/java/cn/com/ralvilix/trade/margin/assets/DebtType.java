/*
 * Debt kinds, each holding the creditdirect code sent in debt queries.
 */
package cn.com.ralvilix.trade.margin.assets;

public enum DebtType {
    RZ("0"),
    RQ("1");

    String code;

    DebtType(String code) {
        this.code = code;
    }
}
