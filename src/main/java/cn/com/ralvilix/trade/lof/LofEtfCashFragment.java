package cn.com.ralvilix.trade.lof;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order.SecuOrderRequest;
import cn.com.ralvilix.trade.order.StockOrderBase;
import cn.com.ralvilix.trade.TradeResources;
import cn.com.ralvilix.trade.widget.RiskSdxLayout;

import java.util.EnumMap;

/**
 * Cash subscription screen for a fund. It reuses the base merge form and only adjusts the labels,
 * the confirm dialog and the risk panel.
 */
public final class LofEtfCashFragment extends AbstractLofMergeFragment {
    private TextView cashAvailableView;
    private TextView subscribeLimitView;

    private TextView tipTextView;
    private RiskSdxLayout riskLayout;

    /**
     * Both arguments are ignored; the fund name shown here comes from onCalcResult.
     */
    @Override
    public void setStockInfo(String code, String name) {
    }

    @Override
    protected void initViews(View view) {
        cashAvailableView = view.findViewById(TradeResources.IdRes.maxHintL);
        subscribeLimitView = view.findViewById(TradeResources.IdRes.maxHintR);

        tipTextView = view.findViewById(TradeResources.IdRes.tipText);
        // The tip and the risk panel start hidden. showRiskTip reveals the tip only when there is
        // text.
        tipTextView.setVisibility(View.GONE);
        riskLayout = view.findViewById(TradeResources.IdRes.riskSdxLL);
        riskLayout.setVisibility(View.GONE);
    }

    @Override
    public void showConfirmDialog(String code) {
        super.showConfirmDialog(code);

        final Context context = getContext();
        final String[] titles = {
                context.getString(TradeResources.ResStrings.stockHolder),
                context.getString(TradeResources.ResStrings.fundCode),
                context.getString(TradeResources.ResStrings.fundName),
                context.getString(TradeResources.ResStrings.subscribeLot)};
        // Values line up index for index with titles. The last entry is the raw amount text, shown
        // under the subscribeLot title.
        final String[] values = {code, stockCode, stockName, priceEdit.getText().toString()};

        final String title = context.getString(TradeResources.ResStrings.confirmSubscribe);
        final String okLabel = context.getString(TradeResources.ResStrings.subscribeConfirm);
        requester.showConfirm(title, titles, values, okLabel, this, 1);
    }

    @Override
    public void showSubmitted(String secuid) {
        requester.dismissProgress();

        final String message = getString(TradeResources.ResStrings.subscribeCommitTip) + secuid + "。";
        // Task code 2 tags the post-submit alert; the confirm dialog uses 1.
        requester.showAlert(null, message, this, 2);
    }

    @Override
    public void showRiskTip(String content) {
        // Null or empty content leaves the tip hidden. tipTextView is null until initViews has
        // run.
        if (content != null && content.length() > 0 && tipTextView != null) {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(content);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.loadRiskTip();
    }

    @Override
    public void resetForm() {
        super.resetForm();
        // Clears the risk panel too, so one fund's risk result does not carry over to the next
        // code.
        riskLayout.clearRisk();
    }

    @Override
    public void onCalcResult(EnumMap<ResponseField, String> map) {
        super.onCalcResult(map);

        riskLayout.setRiskFromMap(map);

        stockName = map.get(ResponseField.FUND_NAME);
        // The code field becomes "name code" only while it is not being edited, so the user's
        // typing is never overwritten.
        if (!codeEdit.hasFocus() && stockCode != null && stockName != null) {
            codeEdit.setText(stockName + " " + stockCode);
        }
        priceEdit.requestFocus();
    }

    @Override
    protected StockOrderBase createModel() {
        return new SecuOrderRequest();
    }

    @Override
    protected int getLayoutId() {
        return TradeResources.LayoutRes.lof_etf_cash_fragment;
    }

    @Override
    protected void resetDisplay() {
        // Bare captions; onStockCode appends the values once they arrive.
        cashAvailableView.setText(getString(TradeResources.ResStrings.cashAvailable));
        subscribeLimitView.setText(getString(TradeResources.ResStrings.subscribeLimit));
    }

    @Override
    protected void onStockCode(EnumMap<ResponseField, String> map) {
        String tmp = map.get(ResponseField.AVAILABLE_MONEY);
        // A missing or blank field leaves the label as it was.
        if (tmp != null && tmp.length() > 0) {
            cashAvailableView.setText(getString(TradeResources.ResStrings.cashAvailable) + " " + tmp);
        }
        tmp = map.get(ResponseField.MAX_AMOUNT);
        if (tmp != null && tmp.length() > 0) {
            subscribeLimitView.setText(getString(TradeResources.ResStrings.subscribeLimit) + " " + tmp);
        }
    }

    @Override
    public String getInputValue() {
        // A fixed "xj" for this screen, whatever the user has entered.
        return "xj";
    }
}
