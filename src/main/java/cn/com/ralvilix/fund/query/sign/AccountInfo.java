/*
 * Mutable holder of twelve public String fields, all null until assigned; it has no methods or
 * logic.
 */
package cn.com.ralvilix.fund.query.sign;

public final class AccountInfo {

    public String idType;
    public String idNo;
    public String custName;
    public String postId;
    public String address;
    public String email;
    public String taCode;
    public String fundAcc;
    public String bankCode;
    public String bankName;
    public String branchName;
    public String cardNo;
}
