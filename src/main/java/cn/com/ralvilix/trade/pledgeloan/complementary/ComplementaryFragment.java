/*
 * Lists stocks that can top up a pledge contract and runs the two-step top-up request. Tapping a
 * row's option sends a number query for the contract and stock, and its result opens
 * ComplementaryDialogFragment; the quantity entered there is sent as a trade request.
 * PledgeComplementaryQuery, built by createPresenter, receives both responses and calls back
 * onNumberResult, onOrderNoResult, onFailure or onTradeResult. The stock code, account and share
 * balance from the tap are kept in fields, so the later steps use the same row.
 */
package cn.com.ralvilix.trade.pledgeloan.complementary;

import cn.com.ralvilix.trade.R;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.otc.OtcRequests;
import cn.com.ralvilix.pledgeloan.PledgeComplementaryQuery;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

import com.net.task.ErrorCode;

public final class ComplementaryFragment extends BaseNestedFragment
        implements MessageDialogFragment.ConfirmListener, PledgeComplementaryQuery.PledgeComplementaryCallback,
        ComplementaryAdapter.ComplementaryClickListener, ComplementaryDialogFragment.QuantityInputListener {
    private String trdMarketCode;
    private String secAcct;
    private String stockCode;
    private String underlyingQty;
    private String contractNo;
    private DialogFragment dialog;

    @Override
    protected final int getLayoutId() {
        return R.layout.trade_pledgeloan_complementary_fragment;
    }

    @Override
    protected final BaseNestedAdapter createAdapter() {
        return new ComplementaryAdapter(this);
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        // Passes trdMarketCode as it stands when the base fragment calls this method; onCreate
        // sets it from the arguments.
        return new PledgeComplementaryQuery(this, trdMarketCode);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trdMarketCode = getArguments().getString("trade_market");
        contractNo = getArguments().getString("contract_no");
    }

    @Override
    public final void onConfirm(int operationType) {
        // Only the success alert from onOrderNoResult uses code 1; the failure alert uses 0 and
        // leaves the quantity dialog open.
        if (operationType == 1) {
            if (dialog != null) {
                dialog.dismiss();
                // Clears the list and loads it again after the request has been submitted.
                clear();
                loadData(true);
            }
        }
    }

    @Override
    public final void onNumberResult(String number) {
        viewHelper.dismissProgress();
        // The dialog gets the stock code, the usable balance kept from the tap, and the number
        // returned by the query.
        dialog = ComplementaryDialogFragment.newInstance(stockCode,
                underlyingQty,number, this);
        dialog.show(getChildFragmentManager(), null);
    }

    @Override
    public final void onOrderNoResult(String orderno) {
        viewHelper.dismissProgress();
        // Shows the returned order sequence number with operation code 1, so confirming the alert
        // reaches onConfirm and closes the quantity dialog.
        viewHelper.showAlertMessageWithCode(null, "补券请求已提交，委托序号" +
                orderno + "。", this, 1);
    }

    @Override
    public final void onFailure(String message) {
        viewHelper.dismissProgress();
        viewHelper.showAlertMessageWithCode(null, message, this, 0);
    }

    @Override
    public final void onTradeResult(ErrorCode errorCode) {
        viewHelper.dismissProgress();
        if (userSession.allowRefresh()) {
            viewHelper.showError(getContext(), errorCode);
        }
    }

    @Override
    public final void onQuantityInput(String quantity) {
        PledgeComplementaryQuery presenter = (PledgeComplementaryQuery) this.presenter;
        LoginAccount account = AccountSession.getAccount(loginType);

        // Uses the contract number from the arguments, the stock code and securities account kept
        // by onComplementaryClick, and the entered quantity.
        OtcRequests.sendLegacyUncached("pl_complementary_trade",
                "tc_mfuncno=1900&tc_sfuncno=27" +
                        "&" + account.sessionKey +
                        "&assoccontno=" + contractNo +
                        "&stkcode=" + stockCode +
                        "&trdmktcode=" + trdMarketCode +
                        "&underlyingqty=" + quantity +
                        "&secacct=" + secAcct, presenter);
        viewHelper.showProgressInActivity(getActivity(), null);
    }
    
    @Override
    public final void onComplementaryClick(String stockCode, String secAcct, String sharesBal) {
        // Rows without a stock code send nothing.
        if(stockCode == null || stockCode.length() == 0) {
            return;
        }
        PledgeComplementaryQuery presenter = (PledgeComplementaryQuery) this.presenter;
        LoginAccount account = AccountSession.getAccount(loginType);

        OtcRequests.sendLegacyUncached("pl_complementary_num",
                "tc_mfuncno=1900&tc_sfuncno=26&" + account.sessionKey +
                "&" + "contno=" + contractNo +
                "&" + "stkcode=" + stockCode, presenter);
        // Kept for onNumberResult and onQuantityInput, which run after this response returns.
        this.secAcct = secAcct;
        this.stockCode = stockCode;
        this.underlyingQty = sharesBal;
        viewHelper.showProgressInActivity(getActivity(), null);
    }
}
