/*
 * Sets up the shared order form for a sell. The base class is built with 1 and false, the
 * presenter is a CreditMaxAmountNumeric, and the sell string appears on the button and title.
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

public final class SellFragment extends BaseOrderFragment {

    public SellFragment() {
        super(1, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitButton.setText(R.string.dbpSell);
    }

    @Override
    protected BaseTradeRequest createPresenter() {
        return new CreditMaxAmountNumeric(true);
    }

    @Override
    protected int getTitleResId() {
        return R.string.dbpSell;
    }

    // 设置业务查询结果
    @Override
    public void onCalcResult(EnumMap<ResponseField, String> values) {
        super.onCalcResult(values);
        // Unlike the buy form, the maximum goes in the left hint, and this override leaves the
        // right hint untouched. A missing MAX_AMOUNT shows as null.
        maxHintLeft.setText(getContext().getString(R.string.maxCanSell) + " " + values.get(ResponseField.MAX_AMOUNT));
    }
}
