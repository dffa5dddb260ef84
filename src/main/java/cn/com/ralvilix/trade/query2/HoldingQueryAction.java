/*
 * Runs a local fund check for one account and code, then its signing step, and reports to a
 * RiskCheckCallback. startHoldingQuery saves the session, account, code and callback because
 * doQuery reads them later, when the base class calls it after the sign page. The outcome reaches
 * the callback with the saved account number.
 */
package cn.com.ralvilix.trade.query2;

import android.app.Activity;

import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.fund.risk.LocalFundRisk;
import cn.com.ralvilix.fund.risk.LocalFundSign;
import cn.com.ralvilix.trade.lof.RiskCheckCallback;

public final class HoldingQueryAction extends BaseTradeAction {
    private RiskCheckCallback listener;
    private LoginAccount session;
    private String accountNo;
    private LocalFundRisk holdingQuery;
    private LocalFundSign holdingCheck;
    private String code;

    public HoldingQueryAction(Activity activity, DialogPresenter dialogHelper) {
        super(activity, dialogHelper);
    }

    @Override
    protected final void notifyResult(boolean isOk, String code) {
        // With no callback set, the result is dropped.
        if(this.listener!=null)
            this.listener.onRiskChecked(this.accountNo, isOk, code);
    }

    @Override
    protected final void doQuery() {
        // Created on first use and reused for later runs, with this object as its listener.
        if(this.holdingCheck == null)
            this.holdingCheck = new LocalFundSign(this);

        // Progress is shown only when the call returns true; the base class callbacks dismiss it.
        if (holdingCheck.signLocalFund(this.session, this.accountNo, this.code))
            dialogHelper.showProgressWithCode(null, 0);
    }

    public final void startHoldingQuery(LoginAccount session, String code, String optionAccount, RiskCheckCallback callback) {
        if(this.holdingQuery == null)
            this.holdingQuery = new LocalFundRisk(this);
        // The fields are set before the check starts, so any callback from it sees the current
        // account and listener.
        this.accountNo = optionAccount;
        this.session = session;
        this.listener = callback;
        this.code = code;
        if (this.holdingQuery.checkLocalFundRisk(session, code, optionAccount))
            dialogHelper.showProgressWithCode(null, 0);
    }
}
