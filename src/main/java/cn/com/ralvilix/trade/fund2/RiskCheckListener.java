/*
 * Receives a risk suitability result, the codes it covers and a verification code.
 */
package cn.com.ralvilix.trade.fund2;

public interface RiskCheckListener {
    void onRiskCheckResult(String accoCode, String taCode, boolean isRiskChecked, String code);

}
