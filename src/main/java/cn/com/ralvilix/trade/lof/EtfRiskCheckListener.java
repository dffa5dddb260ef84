/*
 * Callback that a host supplies to run a risk-suitability check for an ETF subscription and report
 * the result through RiskCheckCallback.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.account.query.LoginAccount;

public interface EtfRiskCheckListener {
    void checkRiskSuitability(LoginAccount account, String funcType, String fundCode, String fundMarket,
                              String stockMarket, String type, RiskCheckCallback callback);
}
