/*
 * Builds the YYPURCHASE form, whose price field switches between two modes. If the queried market
 * equals the SH_A code it expects a price with up to four decimals, prefilled from calPrice;
 * otherwise it expects a numeric code of at most ten characters. onStockInfo chooses the mode, and
 * resetInputs returns to code entry. The mode controls the order field that carries the text, the
 * confirmation label and the validation rule.
 */
package cn.com.ralvilix.trade.otherorder;

import android.content.Context;
import android.text.InputFilter;

import com.ralvilix.softkeyboard.KeyboardType;

import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.trade.order2.StockInfo;
import cn.com.ralvilix.trade.order2.StockPosition;
import cn.com.ralvilix.textinput.DecimalDigitsFilter;
import cn.com.ralvilix.trade.R;

import java.util.ArrayList;

public final class YyPurchaseOrderFragment extends BaseOtherOrderFragment {

    @Override
    public void setupLabels() {
        stockCodeEdit.setHint(R.string.otherorder_yypurchase_stkhint);
        priceEdit.getInputEdit().setHint(R.string.otherorder_yypurchase_codehint);
        priceLabel.setText(getString(R.string.otherorder_code));
        submitButton.setText(getString(R.string.otherorder_yypurchase));
        maxHintLabel.setText(getString(R.string.otherorder_maxqty));
        bsFlag = OtherOrderType.YYPURCHASE.code;
        setupPriceInput();
    }

    /**
     * Code-entry mode uses a pure-number keyboard and a ten-character limit; setFilters replaces
     * the whole list, which removes the decimal filter that price mode adds.
     */
    private void setupPriceInput() {
        priceEdit.getInputEdit().setHint(R.string.otherorder_yypurchase_codehint);
        priceLabel.setText(getString(R.string.otherorder_code));
        softKeyboard.attach(getActivity(), priceEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, stockCodeEdit, amountEdit, true);
        priceEdit.getInputEdit().setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
    }

    /**
     * Returns false while market is null, before a query reply or after a reset, which makes code
     * entry the default.
     */
    private boolean isShAShare() {
        return market != null &&
                (market.equals(MarketType.SH_A.code) || market.equals(MarketType.SH_A.code));
    }

    @Override
    public void onStockInfo(StockInfo info) {
        // Calling super first records market, so isShAShare sees the queried value.
        super.onStockInfo(info);
        if (isShAShare()) {
            priceEdit.getInputEdit().setHint(R.string.otherorder_yypurchase_pricehint);
            priceLabel.setText(getString(R.string.otherorder_price));
            // Prefills the reply's calPrice; input is limited to four decimals and 20 characters.
            priceEdit.setText(info.calPrice);
            softKeyboard.attach(getActivity(), priceEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_PRICE, stockCodeEdit, amountEdit, true);
            priceEdit.getInputEdit().setFilters(new InputFilter[] { new DecimalDigitsFilter(4), new InputFilter.LengthFilter(20) });
        } else {
            setupPriceInput();
        }
        // The price field gets focus after every reply, in either mode.
        priceEdit.requestFocus();
    }

    @Override
    public StockPosition buildOrderInfo() {
        StockPosition orderInfo = new StockPosition();
        orderInfo.stockCode = stockCode;
        orderInfo.market = market;
        orderInfo.availableQty = bsFlag;
        orderInfo.secuId = secuId;
        // In price mode the text goes through holdingType as price; otherwise through remark,
        // since onOk only appends non-empty values.
        if (isShAShare())
            orderInfo.holdingType = priceEdit.getText().toString();
        else
            orderInfo.remark = priceEdit.getText().toString();
        orderInfo.stockBalance = amountEdit.getText().toString();
        return orderInfo;
    }

    @Override
    public void showConfirmDialog() {
        Context context = getContext();
        ArrayList<String> keys = new ArrayList<>();
        keys.add(context.getString(R.string.stockHolder));
        keys.add(context.getString(R.string.stockCode));
        keys.add(context.getString(R.string.stockName));
        // Only the fourth label depends on the mode; its value is the same field text. Request
        // code 1 sends the user's OK to onOk.
        if (isShAShare())
            keys.add(context.getString(R.string.orderPrice));
        else
            keys.add(context.getString(R.string.otherorder_yy_code));
        keys.add(context.getString(R.string.orderAmount));
        String[] confirmKeys = keys.toArray(new String[0]);
        String[] confirmVals = new String[] {
                secuId,
                stockCode,
                stockName,
                priceEdit.getText().toString(),
                amountEdit.getText().toString(),
        };
        String title = context.getString(R.string.otherorder_yypurchase_confirm);
        String submit = context.getString(R.string.otherorder_yypurchase_submit);
        progressHelper.showChoiceWithCode(title, confirmKeys, confirmVals, submit, 1);
    }

    @Override
    public boolean hasValidPrice() {
        boolean result = false;
        if (isShAShare())
            result = super.hasValidPrice();
        else {
            try {
                if (priceEdit.getText().toString().length() > 0)
                    result = true;
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    @Override
    public void onOrderSuccess(String serialNo) {
        progressHelper.dismissProgress();
        // Message code 2 makes onConfirm reset the form after the user acknowledges it.
        progressHelper.showMessageWithCode(null, getString(R.string.otherorder_yypurchase_sno) + serialNo + "。", 2);
    }

    @Override
    public void resetInputs() {
        super.resetInputs();
        setupPriceInput();
    }
}
