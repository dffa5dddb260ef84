/*
 * Sets up the shared order form for a buy. The base class is built with 0 and true, the presenter
 * is a CreditMaxAmountNumeric, and the submit button and title use the buy string. Each override
 * calls the base method first and then rewrites the max-amount hint text, so the base behaviour
 * stays and only the labels change.
 */
package cn.com.ralvilix.trade.margin;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.f.l.contract.CreditMaxAmountNumeric;
import cn.com.ralvilix.trade.order3.BaseTradeRequest;
import cn.com.ralvilix.trade.BaseOrderFragment;
import cn.com.ralvilix.trade.R;

import java.util.EnumMap;

public final class BuyFragment extends BaseOrderFragment {

    public BuyFragment() {
        super(0, true);
    }

    @Override
    public void showMaxAmount(String maxAmount) {
        super.showMaxAmount(maxAmount);
        // The queried maximum is shown after the max-buyable label.
        maxHintRight.setText(getContext().getString(R.string.maxCanBuy) + " " + maxAmount);
    }

    @Override
    public void showMaxAmountError(String message) {
        super.showMaxAmountError(message);
        // The max-buyable figure shows 0 on each showMaxAmountError until onCalcResult fills it in.
        maxHintRight.setText(getContext().getString(R.string.maxCanBuy) + " 0");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitButton.setText(R.string.dbpBuy);
    }

    @Override
    protected BaseTradeRequest createPresenter() {
        return new CreditMaxAmountNumeric(true);
    }

    @Override
    protected int getTitleResId() {
        return R.string.dbpBuy;
    }

    // 设置业务查询结果
    @Override
    public void onCalcResult(EnumMap<ResponseField, String> values) {
        super.onCalcResult(values);
        // The rate line changes only when the response carries PLEDGR_RATE; otherwise nameView
        // keeps whatever the base class set.
        if (values.get(ResponseField.PLEDGR_RATE) != null) {
            nameView.setText("担保品折算率 "+values.get(ResponseField.PLEDGR_RATE));
        }

        // Neither value is checked for null, so a missing field shows as the label followed by "
        // null".
        maxHintLeft.setText(getContext().getString(R.string.fundAvl) + " " + values.get(ResponseField.AVAILABLE_MONEY));
        maxHintRight.setText(getContext().getString(R.string.maxCanBuy) + " " + values.get(ResponseField.MAX_AMOUNT));
    }
}
