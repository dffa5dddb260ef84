/*
 * Serializable record for one bank entry. BankListCache fills it from a row of the bank-list
 * response and then uses it to deduplicate, filter and sort.
 */
package cn.com.ralvilix.fund.trade.transfer;

import cn.com.ralvilix.quote.Currency;

import java.io.Serializable;

public final class BankInfo implements Serializable {
    public String accountNo;
    public String bankName;
    public String id;
    public Currency currency;
    public String fundCompany;
    public String fundForm;
    public String fundPwdRequired;
    public boolean bankPwdRequired;
    public boolean isFirst;
}
