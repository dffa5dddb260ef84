package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.fund.order.FundInfo;
import cn.com.ralvilix.fund.order.FundDetailInfo;
import cn.com.ralvilix.fund.order.FundPurchaseOrder;
import cn.com.ralvilix.fund.order.FundResponseHandler;
import cn.com.ralvilix.trade.widget.RiskSdxLayout;

/**
 * Fund purchase form on top of BaseOpenFundFragment. bindViews hides the risk tip and risk panel
 * until data arrives. onResume reloads through the presenter on every resume, and onFundInfo fills
 * the available-funds and date hints and the risk panel. submitOrder shows a three-row
 * confirmation under request code 1, and showToast reports the submitted order under request code
 * 2. resetForm and refreshView clear the risk panel and hint labels.
 */
public final class PurchaseFragment extends BaseOpenFundFragment {

    private TextView tipText;
    private TextView fundHintLeft; // 基金可用
    private TextView fundHintRight;

    private RiskSdxLayout riskView;

    @Override
    protected void bindViews(View root) {
        // Both the tip and the risk panel start hidden; showRiskTip and onFundInfo reveal them
        // only when data arrives.
        tipText = root.findViewById(R.id.tipText);
        tipText.setVisibility(View.GONE);
        fundHintLeft = root.findViewById(R.id.fundHintL);
        fundHintRight = root.findViewById(R.id.fundHintR);
        riskView = root.findViewById(R.id.riskSdxLL);
        riskView.setVisibility(View.GONE);
    }

    @Override
    public void showToast(String msg) {
        progressHelper.dismissProgress();
        // The server message is placed between a fixed prefix and a closing full stop, and shown
        // with request code 2.
        progressHelper.showAlertMessageWithCode(null,
                getString(R.string.purchaseCommitTip) + msg + "。", this, 2);
    }

    @Override
    protected String getAccountCode() {
        // Fixed account code "1" is passed to the base fragment for this purchase flow.
        return "1";
    }

    @Override
    public void showRiskTip(String riskAction) {
        // A null or empty action leaves the tip as it was; nothing here hides it again.
        if (riskAction != null && riskAction.length() > 0) {
            if (tipText != null) {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(riskAction);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter reloads on every resume, not only on first display.
        presenter.refresh();
    }

    @Override
    public void onFundInfo(FundDetailInfo fundInfo) {
        // The base handles the shared fields first; this class then updates the purchase-specific
        // views.
        super.onFundInfo(fundInfo);
        riskView.bindRiskInfo(fundInfo);
        // Each hint changes only when its value is non-empty, so otherwise it keeps its label or
        // earlier text until refreshView resets it.
        if (fundInfo.available != null && fundInfo.available.length() > 0) {
            fundHintLeft.setText(getString(R.string.fundAvl) + " " + fundInfo.available);
        }
        if (fundInfo.navDate != null && fundInfo.navDate.length() > 0) {
            fundHintRight.setText(getString(R.string.openfund_changingType) + " " + fundInfo.navDate);
        }
    }

    @Override
    public void resetForm() {
        super.resetForm();
        riskView.clearRisk();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.openfund_purchase_fragment;
    }

    @Override
    protected void onLinkClicked() {
        // Opens the purchasable-funds list through the inherited link listener, with no extra
        // data.
        linkListener.onDialogConfirm(FundListType.PURCHASELIST, null);
    }

    @Override
    protected FundResponseHandler createRequester() {
        return new FundPurchaseOrder();
    }

    @Override
    public void submitOrder() {
        Context context = getContext();
        String[] titles = {context.getString(R.string.fundCode),
                context.getString(R.string.fundName),
                context.getString(R.string.purchaseMoney)};
        // The amount is read as typed, with no parsing, so the dialog shows exactly what the user
        // entered.
        String[] values = {fundCode, fundName, orderAmountEdit.getText().toString()};
        String confirmText = context.getString(R.string.confirmPurchase);
        String cancelText = context.getString(R.string.purchaseConfirm);
        //显示确认对话框
        progressHelper.showChoice(confirmText, titles, values, cancelText, this, 1);
    }

    @Override
    public FundInfo buildOrderInfo() {
        FundInfo fundInfo = new FundInfo();
        fundInfo.fundCode = this.fundCode;
        fundInfo.taCode = this.taCode;
        fundInfo.bankAccount = orderAmountEdit.getText().toString();
        return fundInfo;
    }

    @Override
    public void refreshView() {
        // Sets both hints back to their bare labels, dropping any value added by onFundInfo.
        fundHintLeft.setText(getString(R.string.fundAvl));
        fundHintRight.setText(getString(R.string.openfund_changingType));
    }
}
