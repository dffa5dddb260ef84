/*
 * Mutable holder of ten public String fields that CustInfoHandler fills from a customer-info
 * reply; it has no logic.
 */
package cn.com.ralvilix.fund.query.sign;

public final class CustomerInfo {

    public String idType;
    public String idTypeName;
    public String idNo;
    public String custName;
    public String sex;
    public String sexName;
    public String postId;
    public String address;
    public String phone;
    public String email;
}
