/*
 * Cash subscription screen for a fund that reuses the base order flow and adds cash labels, a
 * confirm dialog and a risk display. Query results arrive in two places: onCalcResult fills the
 * risk layout and the fund name, and bindDetail appends available cash and the subscribe limit to
 * their labels. Confirming opens a choice dialog with task code 1. A submitted order shows an
 * alert with task code 2 that carries the returned id. The order model is a SecuOrderRequest.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order.SecuOrderRequest;
import cn.com.ralvilix.trade.order.StockOrderBase;
import cn.com.ralvilix.trade.widget.RiskSdxLayout;

import java.util.EnumMap;

public final class LofEtfCashFragment extends AbstractLofMergeFragment {
    private TextView cashAvailableView;
    private TextView subscribeLimitView;

    private TextView tipTextView;
    private RiskSdxLayout riskLayout;

    @Override
    public void setStockInfo(String code, String name) {
    }

    @Override
    protected void initViews(View view) {
        cashAvailableView = view.findViewById(R.id.maxHintL);
        subscribeLimitView = view.findViewById(R.id.maxHintR);

        // The tip and risk views start hidden; showRiskTip makes the tip visible only once there
        // is text to show.
        tipTextView = view.findViewById(R.id.tipText);
        tipTextView.setVisibility(View.GONE);
        riskLayout = view.findViewById(R.id.riskSdxLL);
        riskLayout.setVisibility(View.GONE);
    }

    @Override
    public void showConfirmDialog(String code) {
        super.showConfirmDialog(code);

        final Context context = getContext();
        final String[] titles = {
                context.getString(R.string.stockHolder),
                context.getString(R.string.fundCode),
                context.getString(R.string.fundName),
                context.getString(R.string.subscribeLot)};
        // Matches titles index by index: the holder slot shows the code passed in, and the lot
        // slot is the raw amount text.
        final String[] values = {code, stockCode, stockName, amountEdit.getText().toString()};

        final String title = context.getString(R.string.confirmSubscribe);
        final String okLabel = context.getString(R.string.subscribeConfirm);
        dialogHelper.showChoice(title, titles, values, okLabel, this, 1);
    }

    @Override
    public void showSubmitted(String secuid) {
        dialogHelper.dismissProgress();

        final String message = getString(R.string.subscribeCommitTip) + secuid + "。";
        dialogHelper.showAlertMessageWithCode(null, message, this, 2);
    }

    @Override
    public void showRiskTip(String content) {
        // Null or empty content leaves the tip as it was, so an earlier tip stays on screen.
        if (content != null && content.length() > 0 && tipTextView != null) {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(content);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the risk notice is requested again each time the screen comes
        // back.
        presenter.showRiskNotice();
    }

    @Override
    public void resetForm() {
        super.resetForm();
        riskLayout.clearRisk();
    }

    @Override
    public void onCalcResult(EnumMap<ResponseField, String> map) {
        super.onCalcResult(map);

        riskLayout.setRiskFromMap(map);

        stockName = map.get(ResponseField.FUND_NAME);
        // The "name code" form is written only while the field is not being edited, so it never
        // overwrites what the user is typing.
        if (!codeEdit.hasFocus() && stockCode != null && stockName != null) {
            codeEdit.setText(stockName + " " + stockCode);
        }
        amountEdit.requestFocus();
    }

    @Override
    protected StockOrderBase createModel() {
        return new SecuOrderRequest();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lof_etf_cash_fragment;
    }

    @Override
    protected void resetDisplay() {
        cashAvailableView.setText(getString(R.string.cashAvailable));
        subscribeLimitView.setText(getString(R.string.subscribeLimit));
    }

    @Override
    protected void bindDetail(EnumMap<ResponseField, String> map) {
        // A missing or empty value leaves the label as resetDisplay set it, with no number
        // appended.
        String tmp = map.get(ResponseField.AVAILABLE_MONEY);
        if (tmp != null && tmp.length() > 0) {
            cashAvailableView.setText(getString(R.string.cashAvailable) + " " + tmp);
        }
        tmp = map.get(ResponseField.MAX_AMOUNT);
        if (tmp != null && tmp.length() > 0) {
            subscribeLimitView.setText(getString(R.string.subscribeLimit) + " " + tmp);
        }
    }

    @Override
    public String getInputValue() {
        return "xj";
    }
}
