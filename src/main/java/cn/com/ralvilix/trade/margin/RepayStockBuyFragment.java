/*
 * An order screen for buying stock to repay a short-sale (融券) contract. It reuses
 * BaseOrderFragment and supplies CreditMaxAmountB as the presenter. It fills the right-hand
 * max-buy hint from the queried maximum, a failed query, or a calc result, and the calc result
 * also shows the quantity still owed and the funds available.
 */
package cn.com.ralvilix.trade.margin;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.f.l.contract.CreditMaxAmountB;
import cn.com.ralvilix.trade.BaseOrderFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeType;
import cn.com.ralvilix.trade.order3.BaseTradeRequest;
import cn.com.ralvilix.trade2.ResponseField;

import java.util.EnumMap;

public final class RepayStockBuyFragment extends BaseOrderFragment {

    public RepayStockBuyFragment() {
        super(0, true);
    }

    @Override
    public final void showMaxAmount(String maxAmount) {
        super.showMaxAmount(maxAmount);
        // The queried maximum is the number after the max-buy label.
        maxHintRight.setText(getContext().getString(R.string.maxCanBuy) + " " + maxAmount);
    }

    @Override
    protected final BaseTradeRequest createPresenter() {
        // A new CreditMaxAmountB is returned on every call; nothing is cached here.
        return new CreditMaxAmountB();
    }

    @Override
    protected final int getTitleResId() {
        return R.string.repayStockBuy;
    }

    @Override
    public final void showMaxAmountError(String errorMessage) {
        super.showMaxAmountError(errorMessage);
        // Every showMaxAmountError call resets the max-buy hint to 0 until a calculation result arrives.
        maxHintRight.setText(getContext().getString(R.string.maxCanBuy) + " 0");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search link and the submit button both get fixed captions for this repayment screen.
        searchLink.setText("融券合约");
        submitButton.setText(TradeType.MQHQ.label);
    }

    @Override
    public final void onCalcResult(EnumMap<ResponseField, String> map) {
        super.onCalcResult(map);
        // Each text is a resource label, a space and the raw map value, and the right-hand hint is
        // overwritten again here after showMaxAmount.
        nameView.setText(getContext().getString(R.string.needRepayQty) + " " + map.get(ResponseField.STOCK_REMAIN) + "股");
        maxHintLeft.setText(getContext().getString(R.string.fundAvl) + " " + map.get(ResponseField.AVAILABLE_MONEY));
        maxHintRight.setText(getContext().getString(R.string.maxCanBuy) + " " + map.get(ResponseField.MAX_AMOUNT));
    }
}
