/*
 * Receives a risk-check outcome: the checked code, whether checking applies, and a result code.
 */
package cn.com.ralvilix.trade.lof;

public interface RiskCheckCallback {
    void onRiskChecked(String code, boolean needCheck, String resultCode);
}
