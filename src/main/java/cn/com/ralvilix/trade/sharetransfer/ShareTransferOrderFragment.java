/*
 * Drives a share-transfer order form. It binds the price, amount and three extra inputs, fills an
 * entrust-type spinner from the holdings the presenter loads, and sends price checks and the final
 * order to a PrestockOrderController created in onCreate. Android calls onAttach, onCreate,
 * onCreateView and onViewCreated in that order. The last one wires the listeners and the soft
 * keyboard and calls resetForm, which creates entrustItems, so nothing may read that list earlier.
 * The selected spinner item decides which extra inputs and quote panels show, which fields
 * hasValidInput requires, what the confirm dialog lists and what placeOrder sends.
 */
package cn.com.ralvilix.trade.sharetransfer;

import cn.com.ralvilix.trade.R;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.f.l.sharetransfer.ShareTransferItem;
import cn.com.ralvilix.f.l.sharetransfer.StockInfo;
import cn.com.ralvilix.f.l.sharetransfer.StockOrderTrade;
import cn.com.ralvilix.hq.widget.StockBS5DualView;
import cn.com.ralvilix.trade.TradeContract;
import cn.com.ralvilix.trade.TradeOrderFragment;
import cn.com.ralvilix.trade.widget.PositionSelector;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ValueFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.PlusMinusEdit;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * Subclasses supply only the direction through the constructor's bsFlag. A value of 0 gives the
 * confirm dialog buy wording and passes true to the position selector; any other value gives sell
 * wording and passes false.
 */
public abstract class ShareTransferOrderFragment extends TradeOrderFragment<TradeContract.Presenter> implements StockBS5DualView.OnSelectItemListener, OrderSelectListener, ShareTransferContract.ShareTransferView, PositionSelector.OnPositionSelectListener, KeyboardAttacher.KeyboardListener {
    private PlusMinusEdit priceEdit;
    private View lastPriceLayout;
    private View upLimitLayout;
    private View downLimitLayout;
    private TextView lastPriceText;
    private TextView upLimitText;
    private TextView downLimitText;
    /**
     * True while the soft keyboard is shown for the price input: onShow sets it and onDone clears
     * it. While it is true, the price watcher posts no delayed check, so none fires per keystroke.
     */
    private boolean priceFocused;
    private TextView expandBs5View;
    /**
     * Set by onQuoteInit and cleared by resetForm. It decides whether the expand arrow is tinted
     * in the primary color or reset to the tertiary one.
     */
    private boolean quoteLoaded;
    private StockBS5DualView bs5View;
    private TextView maxAmountErrorText;
    protected TextView maxHintLeft;
    protected TextView maxHintRight;
    private ViewGroup positionSelectorRoot;
    private PositionSelector positionSelector;
    /**
     * Created in onCreate and used only to delay the price check. Its queue is emptied before each
     * new post, so at most one check is pending.
     */
    private Handler handler;

    protected final int bsFlag;
    /**
     * Always true here; onCreate passes it to the presenter.
     */
    protected final boolean priceEnabled;
    private ViewGroup curPriceRoot;
    private View bs5Divider;
    protected TextView tips;
    protected Spinner entrustTypeSpinner;

    /**
     * Taken from the host in onAttach, which throws if the host does not implement FraListener.
     */
    protected FraListener orderSentListener;

    private ViewGroup ydhRootView;
    private EditText ydhEdit;

    private ViewGroup dfxwRootView;
    private EditText dfxwEdit;

    private ViewGroup dfzhRootView;
    private EditText dfzhEdit;

    public interface FraListener{
        void onOrderSent();
    }

    protected ShareTransferOrderFragment(int orderBsFlag){
        bsFlag = orderBsFlag;
        priceEnabled = true;
    }

    /**
     * Returns an empty string for a missing field, so setText never gets null; any other value
     * goes through toString.
     */
    private static String getValueText(EnumMap<StockField, Object> values, StockField t) {
        Object value = values.get(t);
        return value == null ? "" : value.toString();
    }

    /**
     * Only prices that PrestockOrderController.isPositive accepts replace the price input. Any
     * other text, such as an empty quote label, leaves the current price as it is.
     */
    private void setPriceIfValid(String price) {
        if (PrestockOrderController.isPositive(price)) {
            priceEdit.setText(price);
        }
    }

    /**
     * Indexed by spinner position. It stays null until resetForm in onViewCreated creates it, and
     * onHoldingsLoaded refills it in place.
     */
    private ArrayList<ShareTransferItem> entrustItems = null;

    /**
     * Builds the spinner labels from each item's typeCode and selects the item whose bsFlag equals
     * gotoBsFlag; if several match, the last wins because the loop keeps overwriting selection.
     * Example: three items with the third matching give selection 2, the multi-item layout and an
     * enabled spinner. One item, or an empty list, gives spinner_item and a disabled spinner.
     */
    private void fillEntrustTypes(String gotoBsFlag){
        String[] entrustTypes = new String[entrustItems.size()];

        int selection = 0;
        int i = 0;
        for (ShareTransferItem item : entrustItems) {
            entrustTypes[i] = item.typeCode;
            if (gotoBsFlag != null && gotoBsFlag.equals(item.bsFlag)) {
                selection = i;
            }
            i++;
        }

        int resource = R.layout.spinner_item;
        if (entrustTypes.length > 1){
            resource = R.layout.sharetransfer_spinner_item;
            entrustTypeSpinner.setEnabled(true);
        }else {
            entrustTypeSpinner.setEnabled(false);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), resource, entrustTypes);
        entrustTypeSpinner.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        adapter.notifyDataSetChanged();

        // Position 0 is not set explicitly because a fresh adapter already shows the first item;
        // only other matches need setSelection.
        if (selection != 0){
            entrustTypeSpinner.setSelection(selection);
        }
    }

    /**
     * Handles debounced clicks on the expand toggle and on the three quote price rows.
     */
    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            // Toggling the five-level view also tells the presenter the new expanded state.
            if (v == expandBs5View) {
                if (bs5View.getVisibility() == View.GONE) {
                    bs5View.setVisibility(View.VISIBLE);
                    presenter.setExpanded(true);
                } else {
                    bs5View.setVisibility(View.GONE);
                    presenter.setExpanded(false);
                }

                // With a quote loaded, the arrow for the new state is tinted in the primary text
                // color. mutate gives this drawable its own state, so the tint does not carry over
                // to other uses of the same resource.
                if (quoteLoaded) {
                    int textColor = ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary2);
                    Drawable drawable = getResources().getDrawable(
                            isExpanded() ? R.drawable.arrow_up : R.drawable.arrow_down);
                    assert drawable != null;
                    Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
                    wrappedDrawable = wrappedDrawable.mutate();

                    DrawableCompat.setTint(wrappedDrawable, textColor);

                    wrappedDrawable.setBounds(0, 0,
                            wrappedDrawable.getMinimumWidth(),
                            wrappedDrawable.getMinimumHeight());
                    expandBs5View.setCompoundDrawables(null, null, wrappedDrawable, null);
                    expandBs5View.setTextColor(textColor);
                } else {
                    resetExpandArrow();
                }
            } else if (v == lastPriceLayout) {
                setPriceIfValid(lastPriceText.getText().toString());
            } else if (v == upLimitLayout) {
                setPriceIfValid(upLimitText.getText().toString());
            } else if (v == downLimitLayout) {
                setPriceIfValid(downLimitText.getText().toString());
            }
        }
    };

    private final TextWatcher priceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Nothing
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Non-empty changes made while the price keyboard is not shown schedule a check 600 ms
            // after the last change. Example: three edits within 600 ms cancel the first two
            // posts, so requestOrderCheck runs once. While priceFocused is true, the check waits
            // for onDone instead.
            if (editable.length() > 0 && !priceFocused) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestOrderCheck();
                    }
                }, 600);
            }

            // Submit state is updated on every change, empty text included, with no delay.
            updateSubmitState();
        }
    };

    /**
     * Asks the presenter for the maximum amount at the current price text for the selected entrust
     * id. The answer comes back through showMaxAmount or showMaxAmountError.
     */
    final void requestOrderCheck() {
        String strEntrustNo = getSelectedEntrustId();
        ((PrestockOrderController) presenter).queryMaxAmountAtPrice(priceEdit.getText().toString(), strEntrustNo);
    }

    /**
     * Maps the spinner position to that item's bsFlag. With no selection (a negative position) or
     * an empty list, it returns an empty string.
     */
    private String getSelectedEntrustId() {
        int position = this.entrustTypeSpinner.getSelectedItemPosition();
        String strEntrustNo = "";
        if (position >= 0 && position < entrustItems.size()){
            strEntrustNo = entrustItems.get(position).bsFlag;
        }
        return strEntrustNo;
    }

    /**
     * Shared by the three extra inputs, so typing in any of them re-evaluates hasValidInput
     * through updateSubmitState.
     */
    private final TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Nothing
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSubmitState();
        }
    };

    /**
     * Called when a row of the five-level view is picked. The received string is treated as a
     * price and applied only when positive.
     */
    @Override
    public final void onItemSelected(String bsflag) {
        setPriceIfValid(bsflag);
    }

    @Override
    public final void onShow(EditText editText) {
        // onViewCreated registers the keyboard listener only for the price input, so this marks
        // that input as being edited.
        if (editText == priceEdit.getInputEdit()){
            priceFocused = true;
        }
    }

    protected ShareTransferOrder orderParam;

    /**
     * Stores the order for onHoldingsLoaded to prefill from, and takes its stock code at once; a
     * null order leaves stockCode unchanged.
     */
    @Override
    public final void onOrderSelected(ShareTransferOrder order) {
        orderParam = order;
        if (null != orderParam) {
            stockCode = orderParam.stockCode;
        }
    }

    /**
     * Leaving the price keyboard ends the edit and runs the check immediately, instead of the
     * delayed post the watcher uses.
     */
    @Override
    public final void onDone(EditText editText) {
        if (editText == priceEdit.getInputEdit()){
            priceFocused = false;
            requestOrderCheck();
        }
    }

    /**
     * Applies the presenter's holdings result. A pending orderParam takes precedence over the
     * holding's price and supplies the quantity and extra fields; it is cleared at the end, so it
     * is used for one load only. A null stockInfo skips the price, name and step updates, and a
     * null or empty list keeps the current entrust items.
     */
    @Override
    public final void onHoldingsLoaded(StockInfo stockInfo, ArrayList<ShareTransferItem> entrustItemList) {
        dialogHelper.hideLoading();
        maxAmountErrorText.setText("");
        maxAmountErrorText.setVisibility(View.GONE);

        if (stockInfo != null){
            if (null!=orderParam){
                priceEdit.setText(orderParam.orderPrice);
            }else {
                priceEdit.setText(stockInfo.price);
            }
            priceEdit.requestFocus();

            stockName = stockInfo.stockName;
            // The code input is overwritten with name and code only when the user is not typing in
            // it.
            if (!codeEdit.hasFocus() && stockCode != null && stockName != null) {
                codeEdit.setText(stockName + " " + stockCode);
            }

            // The holding's buyUnit becomes the step of the amount input (amountEdit). The price
            // itself lives in priceEdit.
            this.orderMode = stockInfo.buyUnit;
            amountEdit.setStepSize(this.orderMode);
        }

        String gotoBsFlag = null;

        if (null!=orderParam){
            // The pending order's quantity goes into the amount input.
            amountEdit.getInputEdit().setText(orderParam.orderQty);

            // Only ydhEdit and dfxwEdit are prefilled from the order, and dfzhEdit keeps its text.
            // The order's gotoBsFlag later picks the spinner item.
            ydhEdit.setText(orderParam.conferNum);
            dfxwEdit.setText(orderParam.seat);
            gotoBsFlag = orderParam.gotoBsFlag;
        }

        // Items are copied into the existing list, so getSelectedEntrustId and the spinner
        // listener see the new entries.
        if (entrustItemList != null && entrustItemList.size()>0){
            entrustItems.clear();
            entrustItems.addAll(entrustItemList);

            fillEntrustTypes(gotoBsFlag);
        }

        orderParam = null;
    }

    @Override
    public void showMaxAmount(String result) {
        // Hides any earlier error and lets the position selector derive amounts from the returned
        // maximum and the buy unit stored in orderMode.
        maxAmountErrorText.setText(null);
        maxAmountErrorText.setVisibility(View.GONE);
        positionSelector.computeAmounts(result, orderMode, this.bsFlag==0);
    }

    @Override
    public final void showMaxAmountError(String message) {
        maxAmountErrorText.setText(message);
        maxAmountErrorText.setVisibility(View.VISIBLE);
        // Recomputes the selector with a maximum of "0", so no amounts from an earlier result stay
        // offered alongside the error.
        positionSelector.computeAmounts("0", orderMode, this.bsFlag==0);
    }

    @Override
    public final void showError(String result) {
        // Also ends the loading dialog and blanks both max hints, without touching the position
        // selector.
        dialogHelper.hideLoading();
        maxAmountErrorText.setText(result);
        maxAmountErrorText.setVisibility(View.VISIBLE);
        maxHintLeft.setText(null);
        maxHintRight.setText(null);
    }

    @Override
    public final void showConfirmDialog(String holder) {
        Context context = getContext();
        // Builds two parallel lists, labels in h and values in f, so index i of each forms one
        // dialog row. The five fixed rows come first, then one row for each extra input the
        // selected item shows, and last the item's typeCode. Example: an item showing only ydhEdit
        // yields seven rows.
        ArrayList<String> h = new ArrayList<>();
        h.add(context.getString(R.string.stockHolder));
        h.add(context.getString(R.string.stockCode));
        h.add(context.getString(R.string.stockName));
        h.add(context.getString(R.string.orderPrice));
        h.add(context.getString(R.string.orderAmount));

        ArrayList<String> f = new ArrayList<>();
        f.add(holder);
        f.add(stockCode);
        f.add(stockName);
        f.add(priceEdit.getText().toString());
        f.add(amountEdit.getText().toString());

        int position = entrustTypeSpinner.getSelectedItemPosition();
        // Reads the item at the current spinner position with no range check, so entrustItems must
        // hold that position when this runs.
        ShareTransferItem item = entrustItems.get(position);

        if (item.showYdh) {
            h.add("约定号");
            f.add(ydhEdit.getText().toString());
        }

        if (item.showDfxw) {
            h.add("对方席位");
            f.add(dfxwEdit.getText().toString());
        }

        if (item.showDfzh) {
            h.add("对方账号");
            f.add(dfzhEdit.getText().toString());
        }

        h.add("委托方向");
        f.add(item.typeCode);

        String [] placeholders = new String[h.size()];
        String [] fieldValues = new String[f.size()];
        h.toArray(placeholders);
        f.toArray(fieldValues);

        String okText = "", cancelText = "";
        // bsFlag 0 picks the buy strings and any other value the sell strings; the dialog is shown
        // with code 1.
        if (bsFlag == 0) {
            okText = context.getString(R.string.buy) + context.getString(R.string.confirm);
            cancelText = context.getString(R.string.confirm) + context.getString(R.string.buy);
        } else {
            okText = context.getString(R.string.sell) + context.getString(R.string.confirm);
            cancelText = context.getString(R.string.confirm) + context.getString(R.string.sell);
        }
        dialogHelper.showChoice(okText, placeholders, fieldValues, cancelText, this, 1);
    }

    @Override
    public final void showSubmitted(String seqId) {
        // Ends the progress that placeOrder shows and displays the returned sequence number in an
        // alert with code 2.
        dialogHelper.hideLoading();
        dialogHelper.showAlertMessageWithCode(null, "委托申请已提交，序号为" + seqId + "。", this, 2);
    }

    @Override
    public final void onPositionSelected(long amount) {
        // Fills the amount input (amountEdit) with the amount picked in the position selector.
        amountEdit.setText(String.valueOf(amount));
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time with a ClassCastException naming the host when it does not
        // implement FraListener.
        try {
            orderSentListener = (FraListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ShareTransferOrderFragment.FraListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads a pending order from the "orderparam" argument, then creates the handler and the
        // presenter. Both must exist before onViewCreated wires the watchers and checks that use
        // them.
        Bundle args = getArguments();
        if (null != args) {
            this.orderParam = args.getParcelable("orderparam");
        }

        handler = new Handler();
        presenter = new PrestockOrderController(this, new StockOrderTrade(true), this.loginType, bsFlag, priceEnabled);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views and wires the spinner and extra-input listeners. Listeners for the
        // price, the quote rows and the keyboard are added in onViewCreated.
        View view = inflater.inflate(R.layout.sharetransfer_order_fragment, container, false);

        codeEdit = (EditText) view.findViewById(R.id.stockCode);
        nameView = (TextView) view.findViewById(R.id.stockExInfo);
        searchLink = (TextView) view.findViewById(R.id.stocksLink);

        entrustTypeSpinner = (Spinner) view.findViewById(R.id.entrustTypeSp);
        // Selecting an entrust type shows or hides that item's quote panels and extra inputs and
        // reattaches the keyboard navigation. It then updates the submit state and rechecks the
        // maximum amount.
        entrustTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position >=0 && position<entrustItems.size()) {
                    ShareTransferItem item = entrustItems.get(position);

                    // Items with showWd get the price rows, the expand toggle and the position
                    // selector, and restart the presenter's calculation. Other items hide these,
                    // including the five-level view, and stop auto refresh.
                    if (item.showWd){
                        curPriceRoot.setVisibility(View.VISIBLE);
                        expandBs5View.setVisibility(View.VISIBLE);
                        bs5Divider.setVisibility(View.VISIBLE);
                        positionSelectorRoot.setVisibility(View.VISIBLE);

                        ((PrestockOrderController)presenter).scheduleCalc();
                    }else {
                        curPriceRoot.setVisibility(View.GONE);
                        expandBs5View.setVisibility(View.GONE);
                        bs5Divider.setVisibility(View.GONE);
                        bs5View.setVisibility(View.GONE);

                        positionSelectorRoot.setVisibility(View.GONE);
                        presenter.stopAutoRefresh();
                    }

                    if (item.showYdh) {
                        ydhRootView.setVisibility(View.VISIBLE);
                    } else {
                        ydhRootView.setVisibility(View.GONE);
                    }

                    if (item.showDfxw){
                        dfxwRootView.setVisibility(View.VISIBLE);
                    }else {
                        dfxwRootView.setVisibility(View.GONE);
                    }

                    if (item.showDfzh){
                        dfzhRootView.setVisibility(View.VISIBLE);
                    }else {
                        dfzhRootView.setVisibility(View.GONE);
                    }

                    // Previous/next fields of the soft keyboard, linked only through the visible inputs
                    EditText amountNext = null, ydhPrev = null, dfxwPrev = null;
                    // Each link depends on a single flag, so hidden fields are not skipped over.
                    // Example: with showYdh and showDfzh but not showDfxw, the amount input and
                    // ydhEdit are linked, but ydhEdit has no next field and dfzhEdit has no
                    // previous one.
                    EditText ydhNext = null, dfzhPrev = null, dfxwNext = null;

                    //约定号字段
                    if (item.showYdh){
                        amountNext = ydhEdit;
                        ydhPrev = amountEdit.getInputEdit();
                        dfxwPrev = ydhEdit;
                    }

                    //对方席位
                    if (item.showDfxw){
                        ydhNext = dfxwEdit;
                        dfzhPrev = dfxwEdit;
                    }

                    //对方账号
                    if (item.showDfzh){
                        dfxwNext = dfzhEdit;
                    }

                    // The amount input is attached again here so that its next field follows the
                    // selected item. The three extra inputs get their links the same way, and
                    // dfzhEdit never has a next field.
                    keyboard.attach(getActivity(),
                            amountEdit.getInputEdit(),
                            KeyboardType.KEYBOARD_TYPE_VOLUME,
                            priceEdit.getInputEdit(),
                            amountNext,
                            true);

                    keyboard.attach(getActivity(),
                            ydhEdit,
                            KeyboardType.KEYBOARD_TYPE_PURE_NUMBER,
                            ydhPrev,
                            ydhNext,
                            true);

                    keyboard.attach(getActivity(),
                            dfxwEdit,
                            KeyboardType.KEYBOARD_TYPE_PURE_NUMBER,
                            dfxwPrev,
                            dfxwNext,
                            true);

                    keyboard.attach(getActivity(),
                            dfzhEdit,
                            KeyboardType.KEYBOARD_TYPE_PURE_NUMBER,
                            dfzhPrev,
                            null,
                            true);
                }

                // Runs even when the position is out of range, so the submit state and the
                // max-amount check follow every selection event.
                updateSubmitState();
                requestOrderCheck();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        priceEdit = (PlusMinusEdit) view.findViewById(R.id.price);

        curPriceRoot = (ViewGroup) view.findViewById(R.id.curPriceRoot);
        lastPriceLayout = view.findViewById(R.id.lastPriceVG);
        upLimitLayout = view.findViewById(R.id.upLimitVG);
        downLimitLayout = view.findViewById(R.id.downLimitVG);
        lastPriceText = (TextView) view.findViewById(R.id.lastPrice);
        upLimitText = (TextView) view.findViewById(R.id.upLimit);
        downLimitText = (TextView) view.findViewById(R.id.downLimit);
        bs5Divider = view.findViewById(R.id.bs5Divider);

        expandBs5View = (TextView) view.findViewById(R.id.expandBs5);

        bs5View = (StockBS5DualView) view.findViewById(R.id.bs5);
        // The five-level view starts hidden; isExpanded reads its visibility.
        bs5View.setVisibility(View.GONE);
        amountEdit = (PlusMinusEdit) view.findViewById(R.id.orderAmount);
        maxHintLeft = (TextView) view.findViewById(R.id.maxHintL);
        maxHintRight = (TextView) view.findViewById(R.id.maxHintR);
        maxAmountErrorText = (TextView) view.findViewById(R.id.maxAmountErrorTv);
        maxAmountErrorText.setVisibility(View.GONE);
        positionSelectorRoot = (ViewGroup) view.findViewById(R.id.positionSelectorRoot);
        positionSelector = (PositionSelector) view.findViewById(R.id.positionSelector);
        positionSelector.setOnPositionSelectListener(this);

        ydhRootView = (ViewGroup) view.findViewById(R.id.ydhRootView);
        ydhEdit = (EditText) view.findViewById(R.id.ydhEt);
        ydhEdit.addTextChangedListener(this.inputTextWatcher);

        dfxwRootView = (ViewGroup) view.findViewById(R.id.dfxwRootView);
        dfxwEdit = (EditText) view.findViewById(R.id.dfxwEt);
        dfxwEdit.addTextChangedListener(this.inputTextWatcher);

        dfzhRootView = (ViewGroup) view.findViewById(R.id.dfzhRootView);
        dfzhEdit = (EditText) view.findViewById(R.id.dfzhEt);
        dfzhEdit.addTextChangedListener(this.inputTextWatcher);

        tips = (TextView) view.findViewById(R.id.tips);
        tips.setVisibility(View.GONE);

        submitButton = (Button) view.findViewById(R.id.order);

        return view;
    }

    /**
     * Created in onViewCreated and released in onDestroy; the spinner listener reattaches inputs
     * through it.
     */
    private KeyboardAttacher keyboard;

    @Override
    public final void onDestroy() {
        super.onDestroy();

        keyboard.release();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops the presenter's auto refresh while the fragment is paused.
        presenter.stopAutoRefresh();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The entered code is checked again on resume, only while an account is logged in under
        // loginType.
        if (this.isLoggedIn()) {
            checkStockCode();
            updateSubmitState();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registers the price watcher and click handlers and creates the keyboard with the code,
        // price and amount chain. It then calls resetForm, which needs every view bound in
        // onCreateView.
        super.onViewCreated(view, savedInstanceState);

        priceEdit.getInputEdit().addTextChangedListener(priceTextWatcher);
        lastPriceLayout.setOnClickListener(clickListener);
        upLimitLayout.setOnClickListener(clickListener);
        downLimitLayout.setOnClickListener(clickListener);
        expandBs5View.setOnClickListener(clickListener);
        bs5View.setOnSelectItemListener(this);

        keyboard = new KeyboardAttacher(getActivity());

        keyboard.attach(getActivity(),
                codeEdit,
                KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM,
                null,
                priceEdit.getInputEdit(),
                true);

        keyboard.attach(getActivity(),
                priceEdit.getInputEdit(),
                KeyboardType.KEYBOARD_TYPE_PRICE,
                codeEdit,
                amountEdit.getInputEdit(),
                true);

        keyboard.attach(getActivity(),
                amountEdit.getInputEdit(),
                KeyboardType.KEYBOARD_TYPE_VOLUME,
                priceEdit.getInputEdit(),
                null,
                true);

        // Only the price input reports onShow and onDone to this fragment; those two calls drive
        // priceFocused.
        keyboard.setListener(priceEdit.getInputEdit(), this);

        resetForm();
    }

    @Override
    public final boolean isExpanded() {
        // Expanded means the five-level view is visible, so toggling that view's visibility is
        // what flips this state.
        return bs5View.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets an untinted arrow in the tertiary color; it is used before a quote is loaded and by
     * resetForm.
     */
    private void resetExpandArrow() {
        Drawable drawable = getResources().getDrawable(
                isExpanded() ? R.drawable.arrow_up : R.drawable.arrow_down);
        assert drawable != null;
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        expandBs5View.setCompoundDrawables(null, null, drawable, null);
        expandBs5View.setTextColor(ResUtil.getAttrColor(
                getContext(), R.attr.global_text_color_tertiary));
    }

    @Override
    protected final boolean hasValidInput() {

        // Fails when no entrust item is selected or when a field the item shows is empty.
        // Otherwise it needs the base checks and a positive price.
        int position = entrustTypeSpinner.getSelectedItemPosition();
        if (position<0 || position>=entrustItems.size()) {
            return false;
        }else {
            ShareTransferItem item = entrustItems.get(position);
            if (item.showYdh && ydhEdit.getText().toString().length() == 0){
                return false;
            }

            if (item.showDfxw && dfxwEdit.getText().toString().length() == 0){
                return false;
            }

            if (item.showDfzh && dfzhEdit.getText().toString().length() == 0){
                return false;
            }

            return super.hasValidInput() && PrestockOrderController.isPositive(priceEdit.getText().toString()) && entrustItems != null && entrustItems.size()>0;
        }
    }

    @Override
    protected final void placeOrder() {
        // Shows progress with code 3, which showSubmitted later ends. Extra fields that the
        // selected item hides are sent as null, not as empty strings.
        dialogHelper.showProgressInFragment(this, getString(R.string.sendingOrder), 3);

        String conferNumber = null;
        String dfxw = null;
        String dfzh = null;

        int position = entrustTypeSpinner.getSelectedItemPosition();
        ShareTransferItem item = entrustItems.get(position);
        if (item.showYdh){
            conferNumber = ydhEdit.getText().toString();
        }

        if (item.showDfxw){
            dfxw = dfxwEdit.getText().toString();
        }

        if (item.showDfzh){
            dfzh = dfzhEdit.getText().toString();
        }

        ((PrestockOrderController) presenter).submitOrder(priceEdit.getText().toString(),
                amountEdit.getText().toString(),
                getSelectedEntrustId(),
                conferNumber,
                dfxw,
                dfzh);
    }

    @Override
    public final void onHide() {
        //suppress
    }

    @Override
    public final void onCalcResult(EnumMap<ResponseField, String> values) {
        // suppress
    }

    @Override
    public final void setParams(EnumMap<StockField, Object> values) {
        // Fills the three price rows from ZJCJ, LIMUP and LIMDOWN and passes all values to the
        // five-level view.
        lastPriceText.setText(getValueText(values, StockField.ZJCJ));
        upLimitText.setText(getValueText(values, StockField.LIMUP));
        downLimitText.setText(getValueText(values, StockField.LIMDOWN));

        // A missing or non-integer ZDSYMBOL throws inside the try and leaves change at 0, so the
        // last price keeps its current color. The limits always use the rising and falling colors.
        int change = 0;
        try {
            change = Integer.parseInt(values.get(StockField.ZDSYMBOL).toString());
        } catch (Exception ignore) {
            // nop
        }
        if (0 != change) {
            int color = ValueFormatter.colorForChange(change);
            lastPriceText.setTextColor(color);
        }
        upLimitText.setTextColor(ValueFormatter.colorForChange(1.0F));
        downLimitText.setTextColor(ValueFormatter.colorForChange(-1.0F));

        bs5View.bindQuotes(values);
    }

    @Override
    public final void onQuoteInit(EnumMap<StockField, Object> values) {
        // A PRECISION of Integer type sets the price step, and setting quoteLoaded lets the expand
        // arrow be tinted on later toggles.
        if (values.get(StockField.PRECISION) instanceof Integer) {
            priceEdit.setStepByPrecision((Integer) values.get(StockField.PRECISION));
        }
        quoteLoaded = true;
        setParams(values);
    }

    @Override
    public final void resetForm() {
        // Returns the form to its empty state. The quote fields and selector are cleared,
        // entrustItems becomes a new empty list behind an empty disabled spinner, the quote panels
        // show, and all three extra inputs are cleared and hidden until an item asks for them.
        super.resetForm();

        priceEdit.clear();
        lastPriceText.setText(null);
        upLimitText.setText(null);
        downLimitText.setText(null);
        quoteLoaded = false;
        resetExpandArrow();
        bs5Divider.setVisibility(View.VISIBLE);
        bs5View.clear();
        maxHintLeft.setText(null);
        maxHintRight.setText(null);
        positionSelector.clear();

        // The old list is cleared before being replaced, so any holder of the old reference also
        // sees it empty.
        if (entrustItems != null){
            entrustItems.clear();
        }
        entrustItems = new ArrayList<>();
        fillEntrustTypes(null);

        curPriceRoot.setVisibility(View.VISIBLE);
        expandBs5View.setVisibility(View.VISIBLE);
        positionSelectorRoot.setVisibility(View.VISIBLE);

        ydhEdit.setText(null);
        ydhRootView.setVisibility(View.GONE);

        dfxwEdit.setText(null);
        dfxwRootView.setVisibility(View.GONE);

        dfzhEdit.setText(null);
        dfzhRootView.setVisibility(View.GONE);
    }
}
