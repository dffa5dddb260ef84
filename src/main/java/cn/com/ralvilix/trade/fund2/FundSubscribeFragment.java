/*
 * Subscription order screen built on BaseOpenFundFragment that binds the available-amount,
 * changing-type, tip and risk views and fills them when fund info arrives. submitOrder opens a
 * confirmation choice with request code 1 listing the code, name and amount; requests go through a
 * FundSwitchOrder, and a commit message shows an alert with code 2.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.fund.order.FundInfo;
import cn.com.ralvilix.fund.order.FundDetailInfo;
import cn.com.ralvilix.fund.order.FundSwitchOrder;
import cn.com.ralvilix.fund.order.FundResponseHandler;
import cn.com.ralvilix.trade.widget.RiskSdxLayout;

import java.util.ArrayList;

/**
 * 基金认购的界面
 */

public final class FundSubscribeFragment extends BaseOpenFundFragment {

    private TextView tipView;
    private TextView fundAvlView;
    private TextView changingTypeView;
    private RiskSdxLayout riskLayout;

    @Override
    protected String getAccountCode() {
        return "0";
    }

    @Override
    protected void onLinkClicked() {
        // The link opens the subscribe-list dialog through linkListener, with no extra data.
        linkListener.onDialogConfirm(FundListType.SUBSCRIBELIST, null);
    }

    @Override
    public void onFundInfo(FundDetailInfo fi) {
        super.onFundInfo(fi);
        riskLayout.bindRiskInfo(fi);
        // Each hint keeps its bare label from refreshView when the value is null or empty, and
        // gets the value appended otherwise.
        if (fi.available != null && fi.available.length() > 0) {
            fundAvlView.setText(getString(R.string.fundAvl) + " " + fi.available);
        }
        if (fi.navDate != null && fi.navDate.length() > 0) {
            changingTypeView.setText(getString(R.string.openfund_changingType) + " " + fi.navDate);
        }
    }

    @Override
    public void refreshView() {
        // Resets both hints to their bare labels, dropping values appended by onFundInfo.
        fundAvlView.setText(getString(R.string.fundAvl));
        changingTypeView.setText(getString(R.string.openfund_changingType));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.openfund_subscribe_fragment;
    }

    @Override
    protected void bindViews(View view) {
        tipView = view.findViewById(R.id.tipText);
        // The tip stays hidden until showRiskTip receives non-empty text.
        tipView.setVisibility(View.GONE);
        fundAvlView = view.findViewById(R.id.fundHintL);
        changingTypeView = view.findViewById(R.id.fundHintR);
        riskLayout = view.findViewById(R.id.riskSdxLL);
        riskLayout.setVisibility(View.GONE);
    }

    @Override
    public void showRiskTip(String tipInfo) {
        // The null check on tipView covers calls made before bindViews.
        if (tipInfo != null && tipInfo.length() > 0 && tipView != null) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(tipInfo);
        }
    }

    @Override
    public void showToast(String msg) {
        progressHelper.dismissProgress();
        // Replaces progress with an alert using request code 2; the message appends msg and a full
        // stop to the commit tip.
        progressHelper.showAlertMessageWithCode(null,
                getString(R.string.subscribeCommitTip) + msg + "。", this, 2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes presenter data every time the screen resumes, not just on first display.
        presenter.refresh();
    }

    @Override
    public FundInfo buildOrderInfo() {
        FundInfo orderInfo = new FundInfo();
        orderInfo.fundCode = fundCode;
        orderInfo.taCode = taCode;
        orderInfo.bankAccount = orderAmountEdit.getText().toString();
        return orderInfo;
    }

    @Override
    public void resetForm() {
        super.resetForm();
        // Also clears the risk display after the base form reset.
        riskLayout.clearRisk();
    }

    /**
     * Keys and values are built in the same order, so each label pairs with the value at the same
     * index.
     */
    @Override
    public void submitOrder() {
        Context ctx = getContext();
        ArrayList<String> inputlist = new ArrayList<>();
        inputlist.add(ctx.getString(R.string.fundCode));
        inputlist.add(ctx.getString(R.string.fundName));
        inputlist.add(ctx.getString(R.string.openfund_subscribeMoney));
        String[] keys = inputlist.toArray(new String[inputlist.size()]);
        inputlist = new ArrayList<>();
        inputlist.add(fundCode);
        inputlist.add(fundName);
        inputlist.add(orderAmountEdit.getText().toString());
        String[] values = inputlist.toArray(new String[inputlist.size()]);
        progressHelper.showChoice(ctx.getString(R.string.confirmSubscribe), keys, values,
                ctx.getString(R.string.subscribeConfirm), this, 1);
    }

    @Override
    protected FundResponseHandler createRequester() {
        return new FundSwitchOrder();
    }
}
