/*
 * Sell-side order screen. It labels the title and submit button with the sell string and uses a
 * StockTradeRequest built with true as its presenter. After the base class handles each
 * calculation result, it shows the maximum sellable amount after the maxCanSell text.
 */
package cn.com.ralvilix.trade;

import cn.com.ralvilix.jl.R;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order3.BaseTradeRequest;
import cn.com.ralvilix.trade.order3.StockTradeRequest;

import java.util.EnumMap;

public final class SellOrderFragment extends BaseOrderFragment {
    public SellOrderFragment() {
        super(1, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitButton.setText(R.string.sell);
    }

    @Override
    protected final BaseTradeRequest createPresenter() {
        return new StockTradeRequest(true);
    }

    @Override
    protected final int getTitleResId() {
        return R.string.sell;
    }

    @Override
    public final void onCalcResult(EnumMap<ResponseField, String> result) {
        super.onCalcResult(result);
        // A missing MAX_AMOUNT appears as the text null, since string concatenation converts a
        // null reference that way.
        maxHintLeft.setText(getContext().getString(R.string.maxCanSell) + " " + result.get(ResponseField.MAX_AMOUNT));
    }
}
