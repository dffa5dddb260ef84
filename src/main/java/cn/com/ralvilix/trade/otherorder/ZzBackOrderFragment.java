/*
 * Builds the ZZBACK form: setupLabels sets the texts and bsFlag, each query reply prefills the
 * price field with calPrice, and the order always sends that text as price. Submit is enabled by
 * the base rule, which needs a positive price and amount.
 */
package cn.com.ralvilix.trade.otherorder;

import android.content.Context;

import cn.com.ralvilix.trade.order2.StockInfo;
import cn.com.ralvilix.trade.order2.StockPosition;
import cn.com.ralvilix.trade.R;

public final class ZzBackOrderFragment extends BaseOtherOrderFragment {
    @Override
    public void setupLabels() {
        stockCodeEdit.setHint(R.string.otherorder_zzback_stkhint);
        priceEdit.getInputEdit().setHint(R.string.otherorder_zzback_pricehint);
        submitButton.setText(getString(R.string.otherorder_zzback));
        maxHintLabel.setText(getString(R.string.otherorder_maxqty));
        bsFlag = OtherOrderType.ZZBACK.code;
    }

    @Override
    public void onStockInfo(StockInfo info) {
        // super records name, market and secuId first; the price is then filled and focused.
        super.onStockInfo(info);
        priceEdit.setText(info.calPrice);
        priceEdit.requestFocus();
    }

    @Override
    public StockPosition buildOrderInfo() {
        StockPosition orderInfo = new StockPosition();
        orderInfo.stockCode = stockCode;
        orderInfo.market = market;
        orderInfo.availableQty = bsFlag;
        orderInfo.secuId = secuId;
        // The price always goes through holdingType, and remark stays unset, so onOk leaves it out
        // of the request.
        orderInfo.holdingType = priceEdit.getText().toString();
        orderInfo.stockBalance = amountEdit.getText().toString();
        return orderInfo;
    }

    @Override
    public void showConfirmDialog() {
        Context context = getContext();
        // Five fixed rows, with values in the same order; request code 1 routes the user's OK to
        // onOk.
        String[] confirmKeys = new String[] {
                context.getString(R.string.stockHolder),
                context.getString(R.string.stockCode),
                context.getString(R.string.stockName),
                context.getString(R.string.orderPrice),
                context.getString(R.string.orderAmount),
        };
        String[] confirmVals = new String[] {
                secuId,
                stockCode,
                stockName,
                priceEdit.getText().toString(),
                amountEdit.getText().toString(),
        };
        String title = context.getString(R.string.otherorder_zzback_confirm);
        String submit = context.getString(R.string.otherorder_zzback_submit);
        progressHelper.showChoiceWithCode(title, confirmKeys, confirmVals, submit, 1);
    }

    @Override
    public void onOrderSuccess(String serialNo) {
        // Message code 2 lets onConfirm reset the form.
        progressHelper.dismissProgress();
        progressHelper.showMessageWithCode(null, getString(R.string.otherorder_zzback_sno) + serialNo + "。", 2);
    }
}
