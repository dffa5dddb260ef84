/*
 * Lists account kinds, each with a Chinese label and a one-character code; the constructor takes
 * the label before the code.
 */
package cn.com.ralvilix.account.query;

public enum AccountKind {
    // 非股东账号属性
    CUSTNO("客户代码", "C"),
    FUNDID("资金账号", "Z"),
    // 股东账号属性
    SHAREHOLDER_SHA("深A股东", "0"),
    SHAREHOLDER_HA("沪A股东", "1"),
    SHAREAHOLDER_SHB("深B股东", "2"),
    SHAREHOLDER_HB("沪B股东", "3"),
    GZ_A("股转A股东", "6"),
    GZ_B("股转B股东", "7"),
    HGT("沪港通股东", "5");
    public String code;
    public String mName;

    AccountKind(String mName, String code) {
        this.mName = mName;
        this.code = code;
    }

}
