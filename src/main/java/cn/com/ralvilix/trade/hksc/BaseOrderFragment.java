/*
 * An abstract order-entry screen for one stock: it holds the price, amount, quote-depth panel,
 * position selector and error views, and forwards user input to an OrderPresenter built in
 * onCreate from the subclass's createPresenter() query, tradeType and useLimit. Price changes
 * reach the presenter through onPriceChanged, either 600 ms after the last change through
 * priceWatcher or at once when the price keyboard closes. The presenter answers through the
 * OrderView callbacks (onCalcResult, showPriceStep, showMaxAmountError, showError), which set the
 * price step, price, lot size and selector amounts. Views are looked up in onCreateView, and
 * listeners and the custom keyboard are wired in onViewCreated, so the callbacks here assume both
 * have run. An order is sent through a confirm dialog built from the current fields, then
 * presenter.submitOrder.
 */
package cn.com.ralvilix.trade.hksc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.hq.widget.StockBS5DualView;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.f.l.hkstock.OrderType;
import cn.com.ralvilix.f.l.hkstock.TradeQuery;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeOrderFragment;
import cn.com.ralvilix.trade.widget.PositionSelector;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ValueFormatter;
import cn.com.ralvilix.widget.PlusMinusEdit;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

import java.util.EnumMap;

public abstract class BaseOrderFragment extends TradeOrderFragment<OrderContract.QueryView>
        implements View.OnClickListener, ConfirmDialog.ConfirmListener, StockBS5DualView.OnSelectItemListener,
        OrderContract.OrderView, PositionSelector.OnPositionSelectListener, KeyboardAttacher.KeyboardListener {
    /**
     * Always true from the only constructor; handed to OrderPresenter in onCreate.
     */
    private final boolean useLimit;
    /**
     * Zero selects the buy label in the confirm dialog and the true flag passed to computeAmounts;
     * any other value selects sell and false.
     */
    protected final int tradeType;

    protected ViewGroup orderTypeGroup;
    protected Spinner orderTypeSpinner;

    protected TextView maxHintLeft;
    protected TextView maxHintRight;
    protected OrderType order;
    protected TextView tipsView;

    /**
     * True once onQuoteInit has run and false again after resetForm; onClick uses it to choose the
     * tinted or the gray expand arrow.
     */
    private boolean priceLoaded;
    private View lastPriceContainer;
    private PlusMinusEdit priceEdit;
    private TextView lastPriceTv;
    private TextView fxRateTv;
    private StockBS5DualView bs5View;
    private TextView expandBtn;
    /**
     * True while the custom price keyboard is open (set in onShow, cleared in onDone), so
     * priceWatcher skips its delayed submit during that time.
     */
    private boolean editingPrice;
    private TextView maxAmountErrorTv;
    private KeyboardAttacher keyboard;

    /**
     * Created in onCreate and used only by priceWatcher, so clearing all of its callbacks cancels
     * nothing but a pending price submit.
     */
    private Handler handler;
    /**
     * The host activity, cast in onAttach; told when a dialog with id 2 is confirmed.
     */
    private TradeAccountListener accountListener;

    protected PositionSelector positionSelector;

    protected BaseOrderFragment(int tradeType) {
        this.tradeType = tradeType;
        this.useLimit = true;
    }

    /**
     * Picks arrow_up while the depth panel is visible and arrow_down otherwise. The drawable is
     * wrapped and mutated before tinting, so the tint lands on this copy and not on the drawable
     * state shared with other users. Bounds are set by hand because setCompoundDrawables, unlike
     * its WithIntrinsicBounds variant, draws with the drawable's current bounds.
     */
    private void applyArrowUpColor() {
        int textColor = ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary2);
        Drawable arrowUp = getResources().getDrawable(isExpanded() ? R.drawable.arrow_up : R.drawable.arrow_down);
        assert arrowUp != null;
        arrowUp = android.support.v4.graphics.drawable.DrawableCompat.wrap(arrowUp).mutate();
        android.support.v4.graphics.drawable.DrawableCompat.setTint(arrowUp, textColor);
        arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(), arrowUp.getMinimumHeight());
        expandBtn.setCompoundDrawables(null, null, arrowUp, null);
        expandBtn.setTextColor(textColor);
    }

    /**
     * Same arrow choice with no tint and the tertiary text color, used while no quote has loaded.
     */
    private void applyArrowGrayColor() {
        Drawable arrowUp = getResources().getDrawable(isExpanded() ? R.drawable.arrow_up : R.drawable.arrow_down);
        assert arrowUp != null;
        arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(), arrowUp.getMinimumHeight());
        expandBtn.setCompoundDrawables(null, null, arrowUp, null);
        expandBtn.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_tertiary));
    }

    @Override
    public void onCalcResult(EnumMap<ResponseField, String> data) {
        dialogHelper.dismissProgress();
        if (data.get(ResponseField.ERROR_INFO) != null && data.get(ResponseField.ERROR_INFO).length() > 0) {
            maxAmountErrorTv.setText(data.get(ResponseField.ERROR_INFO));
            maxAmountErrorTv.setVisibility(View.VISIBLE);
        } else {
            maxAmountErrorTv.setText("");
            maxAmountErrorTv.setVisibility(View.GONE);
        }
        priceEdit.setStepSize(data.get(ResponseField.HKSC_PRICE_UNIT));
        priceEdit.setText(data.get(ResponseField.CALC_PRICE));
        priceEdit.requestFocus();
        try {
            orderMode = Integer.parseInt(data.get(ResponseField.UNIT));
            amountEdit.setStepSize(orderMode);
        } catch (Exception e) {
            orderMode = 1;
        }

        // Runs after orderMode is settled, so the selector gets the lot size from this same
        // result.
        positionSelector.computeAmounts(data.get(ResponseField.MAX_AMOUNT), orderMode, tradeType == 0);

        if (data.get(ResponseField.TIP) != null && data.get(ResponseField.TIP).length() > 0) {
            dialogHelper.showAlertMessageWithCode(null, data.get(ResponseField.TIP), this, 0);
        }
    }

    @Override
    public void showPriceStep(EnumMap<ResponseField, String> data) {
        maxAmountErrorTv.setText(null);
        maxAmountErrorTv.setVisibility(View.GONE);
        priceEdit.setStepSize(data.get(ResponseField.HKSC_PRICE_UNIT));
        positionSelector.computeAmounts(data.get(ResponseField.MAX_AMOUNT), orderMode, tradeType == 0);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            accountListener = (TradeAccountListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnStockItemClickListener");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == expandBtn) {
            if (bs5View.getVisibility() == View.GONE) {
                bs5View.setVisibility(View.VISIBLE);
                presenter.setExpanded(true);
            } else {
                bs5View.setVisibility(View.GONE);
                presenter.setExpanded(false);
            }
            if (priceLoaded) {
                applyArrowUpColor();
            } else {
                applyArrowGrayColor();
            }
        } else if (view == lastPriceContainer) {
            // Copying the last price into the field goes through priceWatcher, which schedules a
            // price update.
            priceEdit.setText(lastPriceTv.getText());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        presenter = new OrderPresenter(this, createPresenter(), loginType, tradeType, useLimit);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hksc_order_fragment, container, false);
        codeEdit = (EditText) view.findViewById(R.id.stockCode);
        nameView = (TextView) view.findViewById(R.id.stockExInfo);
        searchLink = (TextView) view.findViewById(R.id.stocksLink);
        orderTypeGroup = (ViewGroup) view.findViewById(R.id.orderTypeVG);
        orderTypeSpinner = (Spinner) view.findViewById(R.id.orderTypeSp);
        priceEdit = (PlusMinusEdit) view.findViewById(R.id.price);
        lastPriceContainer = view.findViewById(R.id.lastPriceVG);
        lastPriceTv = (TextView) view.findViewById(R.id.lastPrice);
        fxRateTv = (TextView) view.findViewById(R.id.fxRate);
        expandBtn = (TextView) view.findViewById(R.id.expandBs5);
        bs5View = (StockBS5DualView) view.findViewById(R.id.bs5);
        bs5View.setVisibility(View.GONE);
        amountEdit = (PlusMinusEdit) view.findViewById(R.id.orderAmount);
        maxHintLeft = (TextView) view.findViewById(R.id.maxHintL);
        maxHintRight = (TextView) view.findViewById(R.id.maxHintR);
        maxAmountErrorTv = (TextView) view.findViewById(R.id.maxAmountErrorTv);
        maxAmountErrorTv.setVisibility(View.GONE);
        positionSelector = (PositionSelector) view.findViewById(R.id.positionSelector);
        positionSelector.setOnPositionSelectListener(this);
        tipsView = (TextView) view.findViewById(R.id.tips);
        tipsView.setVisibility(View.GONE);
        submitButton = (Button) view.findViewById(R.id.order);
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        keyboard.release();
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (isLoggedIn()) {
            checkStockCode();
            updateSubmitState();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        priceEdit.getInputEdit().addTextChangedListener(priceWatcher);
        lastPriceContainer.setOnClickListener(this);
        expandBtn.setOnClickListener(this);
        bs5View.setOnSelectItemListener(this);

        if (keyboard != null) {
            keyboard.release();
        }
        keyboard = new KeyboardAttacher(getActivity());
        // Chains the three inputs in the order code, price, amount; each attachment names the
        // field before it and the field after it.
        keyboard.attach(getActivity(), codeEdit, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, priceEdit.getInputEdit(), true);
        keyboard.attach(getActivity(), priceEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_PRICE, codeEdit, amountEdit.getInputEdit(), true);
        keyboard.attach(getActivity(), amountEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_VOLUME, priceEdit.getInputEdit(), null, true);
        // Only the price field reports keyboard show and done events, which drive editingPrice
        // through onShow and onDone.
        keyboard.setListener(priceEdit.getInputEdit(), this);
    }

    protected abstract TradeQuery createPresenter();

    protected abstract int getOrderTitleRes();

    @Override
    public final boolean isExpanded() {
        return bs5View.getVisibility() == View.VISIBLE;
    }

    @Override
    protected final boolean hasValidInput() {
        return super.hasValidInput() && OrderPresenter.isPositiveNumber(priceEdit.getText().toString());
    }

    @Override
    protected final void placeOrder() {
        dialogHelper.showProgressInFragment(this, getString(R.string.sendingOrder), 3);
        presenter.submitOrder(priceEdit.getText().toString(), amountEdit.getText().toString());
    }

    @Override
    public final void onQuoteInit(EnumMap<StockField, Object> data) {
        super.onQuoteInit(data);
        if (data.get(StockField.PRECISION) instanceof Integer) {
            priceEdit.setPrecision((Integer) data.get(StockField.PRECISION));
        }
        priceLoaded = true;
        applyArrowUpColor();
        showQuote(data);
    }

    @Override
    public final void resetForm() {
        super.resetForm();
        priceEdit.clear();
        lastPriceTv.setText(null);
        fxRateTv.setText(null);
        priceLoaded = false;
        applyArrowGrayColor();
        bs5View.clear();
        maxHintLeft.setText(null);
        maxHintRight.setText(null);
        positionSelector.clear();
    }

    @Override
    public final void onItemSelected(String value) {
        priceEdit.setText(value);
    }

    @Override
    public final void onShow(EditText editText) {
        if (editText == priceEdit.getInputEdit()) {
            // While the price keyboard is open, priceWatcher does not schedule submits; onDone
            // submits once when editing ends.
            editingPrice = true;
        }
    }

    @Override
    public final void onDone(EditText editText) {
        if (editText == priceEdit.getInputEdit()) {
            editingPrice = false;
            submitPrice();
        }
    }

    @Override
    public final void onOk(int viewId) {
        if (viewId == 2) {
            accountListener.onTradeAccountNeeded();
        } else {
            super.onOk(viewId);
        }
    }

    @Override
    public final void onCancelPressed(int viewId) {
        if (viewId != 2) {
            super.onCancelPressed(viewId);
        }
    }

    @Override
    public void showMaxAmountError(String message) {
        maxAmountErrorTv.setText(message);
        maxAmountErrorTv.setVisibility(View.VISIBLE);
        positionSelector.computeAmounts("0", orderMode, tradeType == 0);
    }

    @Override
    public final void showError(String errorInfo) {
        dialogHelper.dismissProgress();
        maxAmountErrorTv.setText(errorInfo);
        maxAmountErrorTv.setVisibility(View.VISIBLE);
        maxHintLeft.setText(null);
        maxHintRight.setText(null);
    }

    @Override
    public final void showConfirmDialog(String defHolder) {
        Context context = getContext();
        String title = context.getString(getOrderTitleRes()) + context.getString(R.string.confirm);
        String[] labels = new String[]{
                context.getString(R.string.stockHolder),
                context.getString(R.string.stockCode),
                context.getString(R.string.stockName),
                context.getString(R.string.orderPrice),
                context.getString(R.string.orderAmount),
                context.getString(R.string.orderDirect)
        };
        String[] values = new String[]{
                defHolder,
                stockCode,
                stockName,
                priceEdit.getText().toString(),
                amountEdit.getText().toString(),
                order.toString()
        };
        String okBtnLabel;
        if (tradeType == 0) {
            okBtnLabel = context.getString(R.string.confirm) + context.getString(R.string.buy);
        } else {
            okBtnLabel = context.getString(R.string.confirm) + context.getString(R.string.sell);
        }
        dialogHelper.showChoice(title, labels, values, okBtnLabel, this, 1);
    }

    @Override
    public final void showSubmitted(String contractId) {
        dialogHelper.dismissProgress();
        dialogHelper.showAlertMessageWithCode(null, "委托申请已提交，序号为" + contractId + "。", this, 2);
    }

    @Override
    public final void showExchangeRate(String exchangeRate) {
        fxRateTv.setText(exchangeRate);
    }

    @Override
    public final void showMultiAccountPrompt() {
        dialogHelper.showConfirm(null, "系统检测到您有多个港股通股东账户，您是否需要设置其中一个为买入默认市场股东？", "去设置", null, this, 2);
    }

    @Override
    public final void showQuote(EnumMap<StockField, Object> data) {
        lastPriceTv.setText(data.get(StockField.ZJCJ) == null ? "" : data.get(StockField.ZJCJ).toString());
        int zdsymbol = 0;
        try {
            zdsymbol = Integer.parseInt(data.get(StockField.ZDSYMBOL).toString());
        } catch (Exception e) {
            /* ignore it */
        }
        if (zdsymbol != 0) {
            int color = ValueFormatter.colorForChange(zdsymbol);
            lastPriceTv.setTextColor(color);
        }
        bs5View.bindQuotes(data);
    }

    @Override
    public final void onPositionSelected(long holdPosition) {
        amountEdit.setText(String.valueOf(holdPosition));
    }

    /**
     * Package-private entry used by onDone and by the delayed priceWatcher task; the presenter
     * receives the raw price text.
     */
    final void submitPrice() {
        presenter.onPriceChanged(priceEdit.getText().toString());
    }

    /**
     * Debounces price changes. Each non-empty change made while the price keyboard is closed
     * cancels any pending submit and schedules a new one 600 ms later. Three changes within 600 ms
     * of each other therefore yield a single onPriceChanged with the last text.
     */
    private TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0 && !editingPrice) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitPrice();
                    }
                }, 600);
            }
            // Runs on every change, including one that empties the field; an empty field only
            // skips the submit.
            updateSubmitState();
        }
    };

    /**
     * Implemented by the host activity, as checked in onAttach; called when a dialog with id 2 is
     * confirmed.
     */
    public interface TradeAccountListener {
        void onTradeAccountNeeded();
    }

}
