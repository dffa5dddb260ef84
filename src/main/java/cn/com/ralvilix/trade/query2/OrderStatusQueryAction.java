/*
 * Runs an open fund check for one account and order, then its signing step, and reports to a
 * RiskCheckListener. startOrderStatusQuery saves the session, account, order number and callback
 * because doQuery reads them after the base class handles the sign page. The outcome reaches the
 * callback with the saved account and order numbers.
 */
package cn.com.ralvilix.trade.query2;

import android.app.Activity;

import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.fund.risk.OpenFundRisk;
import cn.com.ralvilix.fund.risk.OpenFundSign;
import cn.com.ralvilix.trade.fund2.RiskCheckListener;

public final class OrderStatusQueryAction extends BaseTradeAction {
    private RiskCheckListener callback;
    private OpenFundRisk statusQuery;
    private OpenFundSign statusCheck;
    private LoginAccount session;
    private String accountNo;
    private String orderNo;

    public OrderStatusQueryAction(Activity activity, DialogPresenter dialogHelper) {
        super(activity, dialogHelper);
    }

    @Override
    protected final void notifyResult(boolean isOk, String code) {
        // With no callback set, the result is dropped.
        if(this.callback!=null)
            this.callback.onRiskCheckResult(this.accountNo, this.orderNo, isOk, code);
    }

    @Override
    protected final void doQuery() {
        // Created on first use and reused, with this object as its listener.
        if(this.statusCheck == null)
            this.statusCheck = new OpenFundSign(this);

        // Progress is shown only when the call returns true.
        if (statusCheck.signOpenFund(this.session, this.accountNo, this.orderNo))
            dialogHelper.showProgressWithCode(null, 0);
    }

    /**
     * requestID goes only to the first check and is not stored; the signing step uses the saved
     * session, account and order number instead.
     */
    public final void startOrderStatusQuery(LoginAccount session, String requestID, String optionAccount, String orderNo, RiskCheckListener callback) {
        if(this.statusQuery == null)
            this.statusQuery = new OpenFundRisk(this);
        this.accountNo = optionAccount;
        this.orderNo = orderNo;
        this.callback = callback;
        this.session = session;
        // Progress is shown only when the call returns true.
        if (this.statusQuery.checkOpenFundRisk(session, requestID, optionAccount, orderNo))
            dialogHelper.showProgressWithCode(null, 0);
    }
}
