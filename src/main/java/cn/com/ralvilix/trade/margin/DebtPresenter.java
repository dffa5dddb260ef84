/*
 * Receives the credit fund/debt query answer for DebtFragment and passes only the debt figure to
 * its DebtListener. Available funds, error messages and raw error codes are accepted and dropped.
 */
package cn.com.ralvilix.trade.margin;

import com.net.task.ErrorCode;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.contract.CreditFundDebtQuery;

public final class DebtPresenter implements CreditFundDebtQuery.FundDebtListener {
    /**
     * Set by the first successful answer and never cleared here; DebtFragment reads it to avoid
     * repeating the query on later resumes.
     */
    boolean responded;
    public final LoginType account;
    public final CreditFundDebtQuery requester;
    private final DebtCallbacks.DebtListener callback;

    public DebtPresenter(DebtCallbacks.DebtListener callback, LoginType accessType) {
        this.callback = callback;
        this.account = accessType;
        // The query reports back to this presenter, which in turn relays the debt to callback.
        this.requester = new CreditFundDebtQuery(this);
    }

    @Override
    public final void onError(String errMsg) {
    }

    @Override
    public final void onRawResult(ErrorCode errorCode) {
    }

    @Override
    public final void onFundDebtResult(String fundAvailable, String debt) {
        this.responded = true;
        this.callback.onDebtAmount(debt);
    }
}
