/*
 * Builds the buy-or-sell order form on top of TradeOrderFragment. onCreateView binds the views,
 * onCreate creates the Handler and an OrderPresenter around the request from createPresenter, and
 * onViewCreated wires the listeners and the soft keyboard, so every handler below depends on those
 * three having run. Price edits reach presenter.onPriceChanged either 600 ms after the last change
 * or at once when the keyboard's done fires for the price input. Presenter callbacks such as
 * onQuoteInit, setParams, showMaxAmount, onCalcResult and showSubmitted write results back into
 * the views. hasPriceData and the five-level panel's visibility together pick the expand arrow's
 * color and direction.
 */
package cn.com.ralvilix.trade;

import cn.com.ralvilix.jl.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.hq.widget.StockBS5DualView;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order3.BaseTradeRequest;
import cn.com.ralvilix.trade.widget.PositionSelector;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ValueFormatter;
import cn.com.ralvilix.widget.PlusMinusEdit;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

import java.util.EnumMap;

public abstract class BaseOrderFragment extends TradeOrderFragment<TradeContract.Presenter> implements View.OnClickListener, StockBS5DualView.OnSelectItemListener, TradeContract.View, PositionSelector.OnPositionSelectListener, KeyboardAttacher.KeyboardListener {
    /**
     * 0 selects the buy path in the presenter calls, the confirm button text and the buy flag
     * passed to positionSelector; any other value is treated as sell.
     */
    protected final int bsFlag;
    private final boolean enableCheck;
    /**
     * Both hint views are cleared by resetForm and showError; they are protected so subclasses can
     * fill them.
     */
    protected TextView maxHintLeft;

    protected TextView maxHintRight;
    protected TextView tipsText;

    /**
     * enableCheck is handed to OrderPresenter, which skips every per-price max-amount
     * query when it is false.
     */
    protected BaseOrderFragment(int bsFlag, boolean enableCheck) {
        this.bsFlag = bsFlag;
        this.enableCheck = enableCheck;
    }

    /**
     * The arrow points up while the five-level panel is visible, because isExpanded reads
     * its visibility. The wrapped drawable is mutated before tinting so the tint stays off other
     * users of the same resource. setCompoundDrawables draws nothing without bounds, so setBounds
     * is required.
     */
    private void applyExpandIconActive() {
        int attrColor = ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary2);
        Drawable drawable = getResources().getDrawable(isExpanded() ? R.drawable.arrow_up : R.drawable.arrow_down);
        assert drawable != null;
        Drawable tinted = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(tinted, attrColor);
        tinted.setBounds(0, 0, tinted.getMinimumWidth(), tinted.getMinimumHeight());
        this.expandButton.setCompoundDrawables(null, null, tinted, null);
        this.expandButton.setTextColor(attrColor);
    }

    /**
     * Used while no quote is loaded (hasPriceData false): the arrow is left untinted and the label
     * uses the tertiary text color, with the same arrow direction rule as the active style.
     */
    private void applyExpandIconInactive() {
        Drawable drawable = getResources().getDrawable(isExpanded() ? R.drawable.arrow_up : R.drawable.arrow_down);
        assert drawable != null;
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.expandButton.setCompoundDrawables(null, null, drawable, null);
        this.expandButton.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_tertiary));
    }

    /**
     * Returns "" for a missing key or a null value, so setParams blanks a field instead of showing
     * the text "null".
     */
    private static String getMapValue(EnumMap<StockField, Object> enumMap, StockField stockField) {
        Object value = enumMap.get(stockField);
        return value == null ? "" : value.toString();
    }

    /**
     * Created in onCreate; holds at most one pending debounced checkPrice, which onDestroy drops.
     */
    private Handler handler;
    private TextWatcher priceWatcher = new TextWatcher() {
        @Override // android.text.TextWatcher
        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override // android.text.TextWatcher
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override // android.text.TextWatcher
        public final void afterTextChanged(Editable editable) {
            // Debounce the max-amount query while the soft keyboard is not editing the price
            if (editable.length() > 0 && !BaseOrderFragment.this.priceEditFocused) {
                // Dropping every pending callback restarts the 600 ms window, so typing "10.5"
                // quickly sends one query for the final text rather than one per keystroke.
                BaseOrderFragment.this.handler.removeCallbacksAndMessages(null);
                BaseOrderFragment.this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        BaseOrderFragment.this.checkPrice();
                    }
                }, 600L);
            }
            // Runs on every change, including when the text becomes empty, so the submit button
            // follows the field at once.
            BaseOrderFragment.this.updateSubmitState();
        }
    };
    private View lastPriceLayout;
    private View upLimitLayout;
    private View downLimitLayout;
    private TextView lastPriceText;
    private TextView upLimitText;
    private TextView downLimitText;
    private TextView expandButton;
    private StockBS5DualView bs5View;
    private PlusMinusEdit priceEdit;
    /**
     * True from onQuoteInit until resetForm; chooses the active or inactive style for the expand
     * arrow.
     */
    private boolean hasPriceData;
    /**
     * True while the soft keyboard edits the price input; it turns off the debounce so the query
     * is sent once, from onDone.
     */
    private boolean priceEditFocused;
    private KeyboardAttacher softKeyboard;

    /**
     * The presenter sends nothing unless the account is logged in, enableCheck is set, a calc
     * result has arrived, a secuId is known and the price is positive and differs from the last
     * one queried.
     */
    final void checkPrice() {
        this.presenter.onPriceChanged(this.priceEdit.getText().toString());
    }

    private TextView errorText;
    private PositionSelector positionSelector;

    /**
     * Clearing the flag first turns the debounce back on for later changes made without the
     * keyboard, such as taps on the price rows.
     */
    @Override
    public final void onDone(EditText editText) {
        if (editText == this.priceEdit.getInputEdit()) {
            this.priceEditFocused = false;
            checkPrice();
        }
    }

    @Override
    public final void onShow(EditText editText) {
        if (editText == this.priceEdit.getInputEdit()) {
            this.priceEditFocused = true;
        }
    }

    /**
     * Tapping the last, up-limit or down-limit row copies its text into the price input, which
     * fires priceWatcher and so the debounced max-amount query.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view == this.expandButton) {
            // Showing the panel asks the presenter to start a calc query, and hiding it stops that.
            // Visibility must change before the icon is redrawn, because the arrow direction reads it.
            if (this.bs5View.getVisibility() == View.GONE) {
                this.bs5View.setVisibility(View.VISIBLE);
                this.presenter.setExpanded(true);
            } else {
                this.bs5View.setVisibility(View.GONE);
                this.presenter.setExpanded(false);
            }
            if (this.hasPriceData) {
                applyExpandIconActive();
            } else {
                applyExpandIconInactive();
            }
        } else if (view == this.lastPriceLayout) {
            this.priceEdit.setText(this.lastPriceText.getText());
        } else if (view == this.upLimitLayout) {
            this.priceEdit.setText(this.upLimitText.getText());
        } else if (view == this.downLimitLayout) {
            this.priceEdit.setText(this.downLimitText.getText());
        }
    }

    /**
     * While logged in, checkStockCode and the submit-state update run again each time the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isLoggedIn()) {
            checkStockCode();
            updateSubmitState();
        }
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onQuoteInit(EnumMap<StockField, Object> enumMap) {
        super.onQuoteInit(enumMap);
        if (enumMap.get(StockField.PRECISION) instanceof Integer) {
            this.priceEdit.setStepByPrecision((Integer) enumMap.get(StockField.PRECISION));
        }
        if (enumMap.get(StockField.LOTSIZE) instanceof Integer) {
            this.orderMode = ((Integer) enumMap.get(StockField.LOTSIZE)).intValue();
        } else {
            this.orderMode = 100;
        }
        this.amountEdit.setStepSize(this.orderMode);
        // hasPriceData must be set before the icon is redrawn so that the active style is chosen.
        this.hasPriceData = true;
        applyExpandIconActive();
        setParams(enumMap);
    }

    @Override
    public final boolean isExpanded() {
        return this.bs5View.getVisibility() == View.VISIBLE;
    }

    @Override
    protected final void placeOrder() {
        // The progress dialog stays up until one of the callbacks that dismiss it runs; here those
        // are showError, showSubmitted and onCalcResult.
        this.dialogHelper.showProgressInFragment(this, getString(R.string.sendingOrder), 3);
        this.presenter.submitOrder(this.priceEdit.getText().toString(), this.amountEdit.getText().toString());
    }

    @Override
    public final void resetForm() {
        super.resetForm();
        this.priceEdit.clear();
        this.lastPriceText.setText(null);
        this.upLimitText.setText(null);
        this.downLimitText.setText(null);
        this.hasPriceData = false;
        applyExpandIconInactive();
        this.bs5View.clear();
        this.maxHintLeft.setText(null);
        this.maxHintRight.setText(null);
        this.positionSelector.clear();
    }

    @Override
    public final void showError(String message) {
        this.dialogHelper.dismissProgress();
        this.errorText.setText(message);
        this.errorText.setVisibility(View.VISIBLE);
        this.maxHintLeft.setText(null);
        this.maxHintRight.setText(null);
    }

    @Override
    public final void showConfirmDialog(String stockHolder) {
        Context context = getContext();
        String[] labels = {context.getString(R.string.stockHolder), context.getString(R.string.stockCode), context.getString(R.string.stockName), context.getString(R.string.orderPrice), context.getString(R.string.orderAmount)};
        String[] values = {stockHolder, this.stockCode, this.stockName, this.priceEdit.getText().toString(), this.amountEdit.getText().toString()};
        String title = context.getString(getTitleResId()) + context.getString(R.string.confirm);
        String buttonText = this.bsFlag == 0 ? context.getString(R.string.confirm) + context.getString(R.string.buy) : context.getString(R.string.confirm) + context.getString(R.string.sell);
        this.dialogHelper.showChoice(title, labels, values, buttonText, this, 1);
    }

    @Override
    public final void showSubmitted(String orderNo) {
        this.dialogHelper.dismissProgress();
        // The alert uses request code 2 and embeds the order number returned by the presenter.
        this.dialogHelper.showAlertMessageWithCode(null, "委托申请已提交，序号为" + orderNo + "。", this, 2);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The presenter is created here, before onViewCreated and onResume need it, and receives
        // the login type, side and enableCheck.
        this.handler = new Handler();
        this.presenter = new OrderPresenter(this, createPresenter(), this.loginType, this.bsFlag, this.enableCheck);
    }

    @Override
    public final void onItemSelected(String price) {
        this.priceEdit.setText(price);
    }

    protected abstract BaseTradeRequest createPresenter();

    @Override
    protected final boolean hasValidInput() {
        return super.hasValidInput() && OrderPresenter.isPositive(this.priceEdit.getText().toString());
    }

    protected abstract int getTitleResId();

    /**
     * The selected quantity goes into amountEdit, which onCreateView binds to the orderAmount view.
     */
    @Override
    public final void onPositionSelected(long amount) {
        this.amountEdit.setText(String.valueOf(amount));
    }

    @Override
    public void showMaxAmount(String maxAmount) {
        this.errorText.setText(null);
        this.errorText.setVisibility(View.GONE);
        this.positionSelector.computeAmounts(maxAmount, this.orderMode, this.bsFlag == 0);
    }

    @Override
    public void showMaxAmountError(String message) {
        this.errorText.setText(message);
        this.errorText.setVisibility(View.VISIBLE);
        this.positionSelector.computeAmounts("0", this.orderMode, this.bsFlag == 0);
    }

    @Override
    public void onCalcResult(EnumMap<ResponseField, String> enumMap) {
        this.dialogHelper.dismissProgress();
        if (enumMap.get(ResponseField.ERROR_INFO) == null || enumMap.get(ResponseField.ERROR_INFO).length() <= 0) {
            this.errorText.setText("");
            this.errorText.setVisibility(View.GONE);
        } else {
            this.errorText.setText(enumMap.get(ResponseField.ERROR_INFO));
            this.errorText.setVisibility(View.VISIBLE);
        }
        // Setting CALC_PRICE fires priceWatcher, but the presenter has already stored that price
        // as lastCalcPrice, so onPriceChanged returns without a new query.
        this.priceEdit.setText(enumMap.get(ResponseField.CALC_PRICE));
        this.priceEdit.requestFocus();
        this.positionSelector.computeAmounts(enumMap.get(ResponseField.MAX_AMOUNT), this.orderMode, this.bsFlag == 0);
        // A non-empty TIP is shown as an alert with request code 0.
        if (enumMap.get(ResponseField.TIP) != null && enumMap.get(ResponseField.TIP).length() > 0) {
            this.dialogHelper.showAlertMessageWithCode(null, enumMap.get(ResponseField.TIP), this, 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.priceEdit.getInputEdit().addTextChangedListener(this.priceWatcher);
        this.lastPriceLayout.setOnClickListener(this);
        this.upLimitLayout.setOnClickListener(this);
        this.downLimitLayout.setOnClickListener(this);
        this.expandButton.setOnClickListener(this);
        this.bs5View.setOnSelectItemListener(this);
        if (this.softKeyboard != null) {
            this.softKeyboard.release();
        }
        this.softKeyboard = new KeyboardAttacher(getActivity());
        this.softKeyboard.attach(getActivity(), this.codeEdit, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, this.priceEdit.getInputEdit(), true);
        this.softKeyboard.attach(getActivity(), this.priceEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_PRICE, this.codeEdit, this.amountEdit.getInputEdit(), true);
        this.softKeyboard.attach(getActivity(), this.amountEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_VOLUME, this.priceEdit.getInputEdit(), null, true);
        this.softKeyboard.setListener(this.priceEdit.getInputEdit(), this);
    }

    @Override
    public final void setParams(EnumMap<StockField, Object> enumMap) {
        this.lastPriceText.setText(getMapValue(enumMap, StockField.ZJCJ));
        this.upLimitText.setText(getMapValue(enumMap, StockField.LIMUP));
        this.downLimitText.setText(getMapValue(enumMap, StockField.LIMDOWN));
        int changeSign = 0;
        try {
            // A missing or non-integer ZDSYMBOL leaves changeSign at 0, which keeps the current color of
            // the last price.
            changeSign = Integer.parseInt(enumMap.get(StockField.ZDSYMBOL).toString());
        } catch (Exception unused) {
        }
        if (changeSign != 0) {
            this.lastPriceText.setTextColor(ValueFormatter.colorForChange(changeSign));
        }
        this.upLimitText.setTextColor(ValueFormatter.colorForChange(1.0f));
        this.downLimitText.setTextColor(ValueFormatter.colorForChange(-1.0f));
        this.bs5View.bindQuotes(enumMap);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
        this.softKeyboard.release();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.trade_order_fragment, viewGroup, false);
        this.codeEdit = (EditText) inflate.findViewById(R.id.stockCode);
        this.nameView = (TextView) inflate.findViewById(R.id.stockExInfo);
        this.searchLink = (TextView) inflate.findViewById(R.id.stocksLink);
        this.priceEdit = (PlusMinusEdit) inflate.findViewById(R.id.price);
        this.lastPriceLayout = inflate.findViewById(R.id.lastPriceVG);
        this.upLimitLayout = inflate.findViewById(R.id.upLimitVG);
        this.downLimitLayout = inflate.findViewById(R.id.downLimitVG);
        this.lastPriceText = (TextView) inflate.findViewById(R.id.lastPrice);
        this.upLimitText = (TextView) inflate.findViewById(R.id.upLimit);
        this.downLimitText = (TextView) inflate.findViewById(R.id.downLimit);
        this.expandButton = (TextView) inflate.findViewById(R.id.expandBs5);
        this.bs5View = (StockBS5DualView) inflate.findViewById(R.id.bs5);
        // Starting hidden makes isExpanded false and the arrow point down.
        this.bs5View.setVisibility(View.GONE);
        this.amountEdit = (PlusMinusEdit) inflate.findViewById(R.id.orderAmount);
        this.maxHintLeft = (TextView) inflate.findViewById(R.id.maxHintL);
        this.maxHintRight = (TextView) inflate.findViewById(R.id.maxHintR);
        this.errorText = (TextView) inflate.findViewById(R.id.maxAmountErrorTv);
        // The error line stays hidden until a max-amount or calc error supplies text.
        this.errorText.setVisibility(View.GONE);
        this.positionSelector = (PositionSelector) inflate.findViewById(R.id.positionSelector);
        this.positionSelector.setOnPositionSelectListener(this);
        this.tipsText = (TextView) inflate.findViewById(R.id.tips);
        // tipsText starts hidden and is protected, so subclasses can decide when to show it.
        this.tipsText.setVisibility(View.GONE);
        this.submitButton = (Button) inflate.findViewById(R.id.order);
        return inflate;
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.presenter.stopAutoRefresh();
    }
}
