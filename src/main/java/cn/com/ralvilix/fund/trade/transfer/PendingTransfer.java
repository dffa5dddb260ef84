/*
 * Plain holder for the values of one transfer request, including passwords and the login; this
 * class does no checking or conversion.
 */
package cn.com.ralvilix.fund.trade.transfer;

import cn.com.ralvilix.account.query.LoginAccount;

public final class PendingTransfer {
    public String fundId;
    public String moneyType;
    public String accountNo;
    public String bankCode;
    public String tranType;
    public String fundPwd;
    public String password;
    public String bankId;
    public LoginAccount loginInfo;
    public String amount;
    public String codeTable;
}
