/*
 * Completes the abstract merge screen with its layout, a PurchaseRetryOrder model, and views for
 * the two component funds, their ratio and the merge limit. Query responses arrive through
 * onCalcResult, which lets the base class fill the shared fields and call bindDetail here, then
 * updates the stored code and name and moves focus to the amount. Confirming shows a choice dialog
 * built from the stored shareholder id, code, name and amount, and a submitted order shows its
 * number in an alert.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.trade.order.PurchaseRetryOrder;
import cn.com.ralvilix.trade.order.StockOrderBase;
import cn.com.ralvilix.trade2.ResponseField;

import java.util.EnumMap;

public final class LofMergeFragment extends AbstractLofMergeFragment {

    private TextView maxHintText;

    private View stockLayout;

    private TextView stock1Text;

    private TextView stock2Text;

    private View rateLayout;

    private TextView rateText;

    @Override
    protected final int getLayoutId() {
        return R.layout.lof_merge_fragment;
    }

    @Override
    protected final void initViews(final View view) {
        // Called from the base onCreateView, so the shared fields are already set; the detail rows
        // start hidden until a response fills them.
        searchLink = view.findViewById(R.id.stocksLink);
        maxHintText = view.findViewById(R.id.maxHintL);

        stockLayout = view.findViewById(R.id.stockLL);
        rateLayout = view.findViewById(R.id.rateLL);

        stockLayout.setVisibility(View.GONE);
        rateLayout.setVisibility(View.GONE);

        stock1Text = view.findViewById(R.id.stock1Tv);
        stock2Text = view.findViewById(R.id.stock2Tv);
        rateText = view.findViewById(R.id.rateTv);
    }

    @Override
    protected final void resetDisplay() {
        stockLayout.setVisibility(View.GONE);
        rateLayout.setVisibility(View.GONE);

        // Puts the limit hint back to its bare label, dropping any max amount appended by
        // bindDetail.
        maxHintText.setText(getString(R.string.mergeLimit));
    }

    @Override
    protected final StockOrderBase createModel() {
        return new PurchaseRetryOrder();
    }

    @Override
    public final String getInputValue() {
        return null;
    }

    @Override
    public final void onCalcResult(final EnumMap<ResponseField, String> resultMap) {
        super.onCalcResult(resultMap);

        // Runs after the base class has already called bindDetail with the same response.
        stockName = resultMap.get(ResponseField.STOCK_NAME);
        final String code = resultMap.get(ResponseField.STOCK_CODE);
        // A non-empty code that differs from the stored one replaces it; an empty or missing code
        // keeps the stored code.
        if (code != null && code.length() > 0 && !code.equals(stockCode)) {
            this.stockCode = code;
        }

        // The field shows name then code, e.g. name "ABC" and code "160001" give "ABC 160001", but
        // only while the field lacks focus, so text being typed isn't overwritten.
        if (!codeEdit.hasFocus() && stockCode != null && stockName != null) {
            codeEdit.setText(stockName + " " + stockCode);
        }

        // 移动焦点
        amountEdit.requestFocus();
    }

    /**
     * 展示确认框
     *
     * @param secuId 股东账号。
     */
    @Override
    public final void showConfirmDialog(final String secuId) {
        super.showConfirmDialog(secuId);

        final Context context = getContext();

        // Labels and values are parallel arrays: the i-th name labels the i-th value in the
        // dialog.
        final String[] names = new String[]{context.getString(R.string.stockHolder),
                context.getString(R.string.fundCode),
                context.getString(R.string.fundName),
                context.getString(R.string.mergeLot)};
        final String[] codes = new String[]{secuId, stockCode, stockName, amountEdit.getText().toString()};

        final String title = context.getString(R.string.confirmMerge);
        final String msg = context.getString(R.string.mergeConfirm);
        // Id 1 tags this dialog. showSubmitted uses 2 and the progress in placeOrder uses 3.
        dialogHelper.showChoice(title, names, codes, msg, this, 1);
    }

    @Override
    public final void showSubmitted(final String orderNo) {
        dialogHelper.dismissProgress();
        // The order number is appended to the commit tip text and closed with a full-width stop.
        final String tip = getString(R.string.mergeCommitTip) + orderNo + "。";
        dialogHelper.showAlertMessageWithCode(null, tip, this, 2);
    }

    @Override
    protected final void bindDetail(final EnumMap<ResponseField, String> responseMap) {
        String stockCode1 = responseMap.get(ResponseField.STOCK_CODE_1);
        final String stockName1 = responseMap.get(ResponseField.STOCK_NAME_1);
        // Each component row is filled only when both its code and name are non-empty; the shared
        // layout becomes visible if either row qualifies.
        if (stockCode1 != null && stockCode1.length() > 0 && stockName1 != null && stockName1.length() > 0) {
            stockLayout.setVisibility(View.VISIBLE);
            stock1Text.setText(stockCode1 + " " + stockName1);
        }

        String stockCode2 = responseMap.get(ResponseField.STOCK_CODE_2);
        final String stockName2 = responseMap.get(ResponseField.STOCK_NAME_2);
        if (stockCode2 != null && stockCode2.length() > 0 && stockName2 != null && stockName2.length() > 0) {
            stockLayout.setVisibility(View.VISIBLE);
            stock2Text.setText(stockCode2 + " " + stockName2);
        }

        final String ratio1 = responseMap.get(ResponseField.RATIO_1);
        final String ratio2 = responseMap.get(ResponseField.RATIO_2);
        // The ratio shows only with both sides, e.g. ratio1 "1" and ratio2 "2" give the rate label
        // followed by " 1 : 2".
        if (ratio1 != null && ratio1.length() > 0 && ratio2 != null && ratio2.length() > 0) {
            rateLayout.setVisibility(View.VISIBLE);
            rateText.setText(getString(R.string.rate) + " " + ratio1 + " : " + ratio2);
        }

        final String maxAmount = responseMap.get(ResponseField.MAX_AMOUNT);
        if (maxAmount != null && maxAmount.length() > 0) {
            // Appends the max amount to the limit label; resetDisplay removes it again.
            maxHintText.setText(getString(R.string.mergeLimit) + " " + maxAmount);
        }
    }

    /**
     * The code and shareholder id are stored first because checkStockCode runs right after with them.
     */
    @Override
    public final void setStockInfo(final String code, final String secuId) {
        dialogHelper.dismissProgress();
        this.stockCode = code;
        this.secuId = secuId;
        this.textWatchEnabled = false;
        codeEdit.setText(this.stockCode);
        checkStockCode();
    }
}
