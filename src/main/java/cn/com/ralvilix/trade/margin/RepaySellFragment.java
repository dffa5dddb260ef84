/*
 * Configures the shared order screen for repaying by selling stock. BaseOrderFragment does the
 * ordering work, while this subclass chooses CreditMaxAmountB as the request, supplies the title
 * resource and the submit label, and adds the maximum sellable amount to the hint when a
 * calculation result arrives.
 */
package cn.com.ralvilix.trade.margin;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.f.l.contract.CreditMaxAmountB;
import cn.com.ralvilix.trade.order3.BaseTradeRequest;
import cn.com.ralvilix.trade.BaseOrderFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeType;

import java.util.EnumMap;

public final class RepaySellFragment extends BaseOrderFragment {
    public RepaySellFragment() {
        super(1, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.submitButton.setText(TradeType.MQHK.label);
    }

    @Override
    protected final BaseTradeRequest createPresenter() {
        // Returns a new request object on every call; BaseOrderFragment decides when to call this.
        return new CreditMaxAmountB();
    }

    @Override
    protected final int getTitleResId() {
        return R.string.repayMoneySell;
    }

    @Override
    public final void onCalcResult(EnumMap<ResponseField, String> result) {
        // The base class handles the result first. The hint then appends MAX_AMOUNT after a space;
        // if the map lacks that key, string concatenation shows the word "null".
        super.onCalcResult(result);
        this.maxHintLeft.setText(getContext().getString(R.string.maxCanSell) + " "
                + result.get(ResponseField.MAX_AMOUNT));
    }

}
