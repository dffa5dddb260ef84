/*
 * Reports the TA and fund code an account step was confirmed for.
 */
package cn.com.ralvilix.trade.fund2;

public interface FundFixedInvestConfirmListener {
    void onConfirmed(String taCode, String fundCode);
}
