/*
 * Implemented by the host activity; FundFixedInvestFragment calls openAccount from onSubmit and
 * passes itself as the listener to confirm through afterwards.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.fund.order.FundSignStatus;

public interface FundFixedInvestOpenAccListener {
    void openAccount(LoginType loginType, String taCode, String taName, String fundCode, FundSignStatus fundSignStatus, FundFixedInvestConfirmListener fundFixedInvestConfirmListener);
}
