/*
 * A sell-order screen that lets the user choose between two order types, ELS and ALS, in a
 * spinner. onCreate starts with ELS and asks the presenter for its order info. Each spinner pick
 * then stores the chosen type in order and asks again. The calculation and price callbacks update
 * only the max-can-sell hint and leave the amount the user typed untouched.
 */
package cn.com.ralvilix.trade.hksc;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.EnumMap;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.f.l.hkstock.OrderType;
import cn.com.ralvilix.f.l.hkstock.TradeQuery;
import cn.com.ralvilix.trade.R;

public final class SellTypeFragment extends BaseOrderFragment implements AdapterView.OnItemSelectedListener {
    /**
     * The spinner lists the types in this array order. ELS at index 0 matches the default set in
     * onCreate, so the initially selected item agrees with order.
     */
    private static final OrderType[] ORDER_TYPES = {OrderType.ELS, OrderType.ALS};

    public SellTypeFragment() {
        super(1);
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner's adapter holds only OrderType values from ORDER_TYPES, so this cast always
        // succeeds.
        order = (OrderType) parent.getSelectedItem();
        presenter.showOrderInfo(order);
    }

    /**
     * Leaves order at the last selected type.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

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
        order = OrderType.ELS;
        presenter.showOrderInfo(order);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ArrayAdapter<OrderType> spinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, ORDER_TYPES);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter is set before the listener, so the listener only ever sees positions that
        // exist in ORDER_TYPES.
        orderTypeSpinner.setAdapter(spinnerAdapter);
        orderTypeSpinner.setOnItemSelectedListener(this);

        submitButton.setText(R.string.sell);
    }

    @Override
    public final void onCalcResult(EnumMap<ResponseField, String> response) {
        super.onCalcResult(response);
        // Only the hint changes. For example, a MAX_AMOUNT of "200" shows the maxCanSell text plus
        // " 200", and the typed amount is kept.
        maxHintLeft.setText(getContext().getString(R.string.maxCanSell) + " " + getMapString(response, ResponseField.MAX_AMOUNT));
    }

    @Override
    public final void showPriceStep(EnumMap<ResponseField, String> response) {
        super.showPriceStep(response);
        maxHintLeft.setText(getContext().getString(R.string.maxCanSell) + " " + getMapString(response, ResponseField.MAX_AMOUNT));
    }

    @Override
    public final void showMaxAmountError(String errorResult) {
        super.showMaxAmountError(errorResult);
        // The amount field is left as the user typed it; only the hint falls back to 0.
        maxHintLeft.setText(getContext().getString(R.string.maxCanSell) + " 0");
    }
}
