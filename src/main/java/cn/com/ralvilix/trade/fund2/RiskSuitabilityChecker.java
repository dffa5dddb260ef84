/*
 * Starts a risk suitability check for an account and fund, and reports the result to a
 * RiskCheckListener.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.account.query.LoginAccount;

public interface RiskSuitabilityChecker {
    void checkRiskSuitability(LoginAccount account, String tradeAcco, String fundCode, String taCode, RiskCheckListener listener);
}
