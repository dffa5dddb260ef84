/*
 * Requests a risk query for an account and code, answering through a RiskCheckCallback.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.account.query.LoginAccount;

public interface RiskQueryCallback {
    void queryRisk(LoginAccount account,
                   String subscribe, String code,
                   RiskCheckCallback callback);
}
