/*
 * Buy order screen: a spinner offers two order types, and each pick is stored in order and passed
 * to the presenter's showOrderInfo. onCreate sets the starting type ELB before the view exists,
 * and onViewCreated wires the spinner afterwards. Results from the base order flow are echoed into
 * two hint lines, available funds on the left and maximum buy quantity on the right. Each callback
 * lets the base class handle the data first and then overwrites the hint text.
 */
package cn.com.ralvilix.trade.hksc;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.f.l.hkstock.OrderType;
import cn.com.ralvilix.f.l.hkstock.TradeQuery;
import cn.com.ralvilix.trade.R;

import java.util.EnumMap;

public final class BuyFragment extends BaseOrderFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Spinner choices in display order; ELB at index 0 matches the default set in onCreate.
     */
    private static final OrderType[]
            exchangeTypes = new OrderType[]{OrderType.ELB, OrderType.ALB};

    public BuyFragment() {
        super(0);
    }

    @Override
    public final void showPriceStep(EnumMap<ResponseField, String> data) {
        super.showPriceStep(data);
        maxHintRight.setText(getContext().getString(R.string.maxCanBuy) + " " + getMapString(data, ResponseField.MAX_AMOUNT));
    }

    @Override
    public final void showMaxAmountError(String msg) {
        super.showMaxAmountError(msg);
        // On error the maximum shows as 0 instead of keeping an earlier figure.
        maxHintRight.setText(getContext().getString(R.string.maxCanBuy) + " 0");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = OrderType.ELB;
        presenter.showOrderInfo(order);
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner's items come from exchangeTypes, so the cast to OrderType holds.
        order = (OrderType) parent.getSelectedItem();
        presenter.showOrderInfo(order);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayAdapter<OrderType> typeAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, exchangeTypes);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderTypeSpinner.setAdapter(typeAdapter);
        orderTypeSpinner.setOnItemSelectedListener(this);
        submitButton.setText(R.string.buy);
    }

    @Override
    protected final int getOrderTitleRes() {
        return R.string.buy;
    }

    @Override
    protected final TradeQuery createPresenter() {
        // Returns a new TradeQuery on every call, with no caching.
        return new TradeQuery();
    }

    @Override
    public final void onCalcResult(EnumMap<ResponseField, String> data) {
        super.onCalcResult(data);
        maxHintLeft.setText(getContext().getString(R.string.fundAvl) + " " + getMapString(data, ResponseField.AVAILABLE_MONEY));
        maxHintRight.setText(getContext().getString(R.string.maxCanBuy) + " " + getMapString(data, ResponseField.MAX_AMOUNT));
    }
}
