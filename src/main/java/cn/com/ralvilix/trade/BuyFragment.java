package cn.com.ralvilix.trade;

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
        return TradeResources.ResStrings.buy;
    }

    @Override
    protected BaseTradeRequest createPresenter() {
        return new StockTradeRequest(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitButton.setText(TradeResources.ResStrings.buy);
    }

    @Override
    public void onQuery(String result) {
        super.onQuery(result);
        // Example: the label, a space, then the result, e.g. "<maxCanBuy> 500".
        maxHintRight.setText(this.getContext().getString(TradeResources.ResStrings.maxCanBuy) + " " + result);
    }

    @Override
    public void onLoadFailed(String errorMsg) {
        super.onLoadFailed(errorMsg);
        // On failure the maximum shows as "0" instead of keeping the old value.
        maxHintRight.setText(this.getContext().getString(TradeResources.ResStrings.maxCanBuy) + " 0");
    }

    @Override
    public void onCalcResult(EnumMap<ResponseField, String> map) {
        super.onCalcResult(map);
        // A field missing from map is concatenated as the text "null".
        maxHintLeft.setText(this.getContext().getString(TradeResources.ResStrings.fundAvl) + " " + map.get(ResponseField.AVAILABLE_MONEY));
        maxHintRight.setText(this.getContext().getString(TradeResources.ResStrings.maxCanBuy) + " " + map.get(ResponseField.MAX_AMOUNT));
    }
}
