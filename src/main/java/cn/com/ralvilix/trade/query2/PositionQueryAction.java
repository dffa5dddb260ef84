/*
 * Runs an ETF suitability check, then a fund signature step, and reports to a RiskCheckCallback.
 * startFirstQuery saves all six order values plus the callback, because doQuery passes the same
 * session, code, account, exchange code, price type and amount to the second step after the base
 * class handles the sign page. The outcome reaches the callback with the saved account number.
 */
package cn.com.ralvilix.trade.query2;

import android.app.Activity;

import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.fund.risk.EtfSuitability;
import cn.com.ralvilix.fund.risk.FundSuitSign;
import cn.com.ralvilix.trade.lof.RiskCheckCallback;

public final class PositionQueryAction extends BaseTradeAction {

    /**
     * The callback, session and order values below are set only by startFirstQuery and read again
     * in doQuery.
     */
    private RiskCheckCallback listener;
    private LoginAccount session;
    private String accountNo;
    private EtfSuitability firstQuery;
    private FundSuitSign secondQuery;

    private String code;
    private String exchangeCode;
    private String priceType;
    private String amountType;

    public PositionQueryAction(Activity activity, DialogPresenter dialogHelper) {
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
        // Created on first use and reused, with this object as its listener.
        if(this.secondQuery == null)
            this.secondQuery = new FundSuitSign(this);

        // The argument order here differs from the first check: code comes before the account.
        // Progress is shown only when the call returns true.
        if (secondQuery.checkFundSignature(this.session, this.code, this.accountNo, this.exchangeCode, this.priceType, this.amountType))
            dialogHelper.showProgressWithCode(null, 0);
    }

    /**
     * The amount parameter is stored as amountType and sent to both checks.
     */
    public final void startFirstQuery(LoginAccount session, String code, String optionAccount, String exchangeCode, String priceType, String amount, RiskCheckCallback callback) {
        if(this.firstQuery == null)
            this.firstQuery = new EtfSuitability(this);
        this.accountNo = optionAccount;
        this.session = session;
        this.listener = callback;
        this.code = code;
        this.exchangeCode = exchangeCode;
        this.priceType = priceType;
        this.amountType = amount;
        // Progress is shown only when the call returns true.
        if (this.firstQuery.checkEtfSuitability(session, code, optionAccount, exchangeCode, priceType, amount))
            dialogHelper.showProgressWithCode(null, 0);
    }
}
