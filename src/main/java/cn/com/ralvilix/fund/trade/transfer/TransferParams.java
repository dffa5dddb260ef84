/*
 * Plain holder for transfer request fields, including both passwords; this class does no checks or
 * conversions.
 */
package cn.com.ralvilix.fund.trade.transfer;

public final class TransferParams {
    public String requestParams;
    public String accountNo;
    public String bankCode;
    public String bankPwd;
    public String fundPwd;
    public String moneyType;
    public String fundId;
    public String amount;
    public String codeTableKey;
}
