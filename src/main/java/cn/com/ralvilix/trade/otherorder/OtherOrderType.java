/*
 * Order kinds picked from the menu; subclasses copy the code into bsFlag.
 */
package cn.com.ralvilix.trade.otherorder;

public enum OtherOrderType {
    MAIN(""),
    ZZTRANS("G"),
    ZZBACK("H"),
    YYPURCHASE("Y"),
    YYCANCEL("E");

    String code;

    OtherOrderType(String code) {
        this.code = code;
    }
}
