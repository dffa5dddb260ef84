/*
 * Sets up the buy screen on BaseOrderFragment: it supplies the buy title, a StockTradeRequest
 * created with true as the presenter, and labels the submit button. It also overrides the
 * max-amount and calculation callbacks to write "max can buy" and available-fund hints after the
 * base class handles them.
 */
package cn.com.ralvilix.trade;

import cn.com.ralvilix.jl.R;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order3.BaseTradeRequest;
import cn.com.ralvilix.trade.order3.StockTradeRequest;

import java.util.EnumMap;

public final class BuyFragment extends BaseOrderFragment {
    public BuyFragment() {
        super(0, true);
    }

    @Override
    protected int getTitleResId() {
        return R.string.buy;
    }

    @Override
    protected BaseTradeRequest createPresenter() {
        return new StockTradeRequest(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base view setup, so submitButton is already available.
        submitButton.setText(R.string.buy);
    }

    @Override
    public void showMaxAmount(String result) {
        super.showMaxAmount(result);
        maxHintRight.setText(this.getContext().getString(R.string.maxCanBuy) + " " + result);
    }

    @Override
    public void showMaxAmountError(String errorMsg) {
        super.showMaxAmountError(errorMsg);
        // On error the hint falls back to showing zero as the buyable amount.
        maxHintRight.setText(this.getContext().getString(R.string.maxCanBuy) + " 0");
    }

    @Override
    public void onCalcResult(EnumMap<ResponseField, String> map) {
        super.onCalcResult(map);
        // A calculation result overwrites both hints with the map's available money and max
        // amount, replacing any text set earlier by showMaxAmount.
        maxHintLeft.setText(this.getContext().getString(R.string.fundAvl) + " " + map.get(ResponseField.AVAILABLE_MONEY));
        maxHintRight.setText(this.getContext().getString(R.string.maxCanBuy) + " " + map.get(ResponseField.MAX_AMOUNT));
    }
}
