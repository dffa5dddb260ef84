/*
 * A sell-order screen on BaseOrderFragment whose order type is fixed to FSS. onCreate sets that
 * type and asks the presenter for its order info. onViewCreated hides the order-type group, the
 * position selector and the amount plus/minus controls. Every callback that carries a maximum
 * amount puts it both in the amount field and in the max-can-sell hint; on a max-amount error, the
 * field is cleared and the hint shows 0.
 */
package cn.com.ralvilix.trade.hksc;

import android.os.Bundle;
import android.view.View;

import java.util.EnumMap;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.f.l.hkstock.OrderType;
import cn.com.ralvilix.f.l.hkstock.TradeQuery;
import cn.com.ralvilix.trade.R;

public final class SellFragment extends BaseOrderFragment {
    public SellFragment() {
        super(2);
    }

    @Override
    protected final int getOrderTitleRes() {
        return R.string.sell;
    }

    @Override
    protected final TradeQuery createPresenter() {
        return new TradeQuery();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = OrderType.FSS;
        // This relies on presenter already being set when super.onCreate returns, because it is
        // used right after order is set.
        presenter.showOrderInfo(order);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        amountEdit.setPlusMinusVisible(false);
        orderTypeGroup.setVisibility(View.GONE);
        positionSelector.setVisibility(View.GONE);
        submitButton.setText(R.string.sellFraction);
    }

    @Override
    public final void onCalcResult(EnumMap<ResponseField, String> response) {
        super.onCalcResult(response);
        // The amount field takes the full maximum. For example, if MAX_AMOUNT is "300", the field
        // shows 300 and the hint reads the maxCanSell text followed by " 300", so submitting
        // without edits sells 300.
        amountEdit.setText(response.get(ResponseField.MAX_AMOUNT));
        maxHintLeft.setText(getContext().getString(R.string.maxCanSell) + " " + getMapString(response, ResponseField.MAX_AMOUNT));
    }

    @Override
    public final void showPriceStep(EnumMap<ResponseField, String> response) {
        super.showPriceStep(response);
        amountEdit.setText(getMapString(response, ResponseField.MAX_AMOUNT));
        maxHintLeft.setText(getContext().getString(R.string.maxCanSell) + " " + getMapString(response, ResponseField.MAX_AMOUNT));
    }

    @Override
    public final void showMaxAmountError(String errorResult) {
        super.showMaxAmountError(errorResult);
        // The amount is cleared so that no amount from a previous quote stays behind when the
        // maximum could not be fetched.
        amountEdit.setText(null);
        maxHintLeft.setText(getContext().getString(R.string.maxCanSell) + " 0");
    }
}
