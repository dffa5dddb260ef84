/*
 * Bridges the fund/debt query and the repayment-order handler to a single RepayResultListener,
 * turning each network callback into one UI callback. Both success paths set responded, which
 * DirectRepayFragment.onResume checks before querying. The fragment reads the package-private
 * fields directly, sending requests through requester and orderRequest and calling callback after
 * its own session checks.
 */
package cn.com.ralvilix.trade.margin;

import com.net.task.ErrorCode;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.contract.CreditFundDebtQuery;
import cn.com.ralvilix.f.l.contract.FundEffectHandler;

/**
 * 直接还款
 */
public final class DirectRepayPresenter implements CreditFundDebtQuery.FundDebtListener, FundEffectHandler.Listener {
    /**
     * Set by either successful answer, whether funds and debt or the order result, and never reset
     * here.
     */
    boolean responded;
    final RepayResultCallbacks.RepayResultListener callback;
    final LoginType account;
    final CreditFundDebtQuery requester;
    final FundEffectHandler orderRequest;

    public DirectRepayPresenter(RepayResultCallbacks.RepayResultListener callback, LoginType accessType) {
        this.callback = callback;
        this.account = accessType;
        this.requester = new CreditFundDebtQuery(this);
        this.orderRequest = new FundEffectHandler(this);
    }

    @Override
    public final void onRaw(ErrorCode errorCode) {
        // onRaw maps to onResponseError, which clears the amount on NO_RESPONSE; onRawResult maps
        // to onFailure, which never does.
        this.callback.onResponseError(errorCode);
    }

    /**
     * Routes to onShowStatus, whereas onError routes to onShowMessage; both end in the same alert
     * with id 1 in DirectRepayFragment.
     */
    public final void onError18(String errMsg) {
        this.callback.onShowStatus(errMsg);
    }

    @Override
    public final void onError(String errMsg) {
        this.callback.onShowMessage(errMsg);
    }

    @Override
    public final void onFundEffect(String amount) {
        this.responded = true;
        this.callback.onEntrustedAmount(amount);
    }

    @Override
    public final void onRawResult(ErrorCode errorCode) {
        this.callback.onFailure(errorCode);
    }

    @Override
    public final void onFundDebtResult(String fundAvailable, String debt) {
        this.responded = true;
        this.callback.onAmountLoaded(fundAvailable, debt);
    }
}
