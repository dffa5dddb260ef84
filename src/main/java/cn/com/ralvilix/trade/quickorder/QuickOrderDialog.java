/*
 * Runs a bottom-anchored order dialog that takes a price and quantity for one stock from the
 * "orderItem" argument, with keyboards that swap between price and position modes as the two
 * fields gain focus. Subclasses supply the labels, login type, submit title and the presenter,
 * which onViewCreated creates via initController before resetting the form and calling checkCode.
 * The presenter reports back through onQuoteInit, onCalcResult, the max-amount methods and the
 * order-status methods. The confirm dialog from showConfirmDialog answers with code 1, onOk then
 * sends the order with followOrder, and showSubmitted records it and tells the host through
 * OnQuickOrderListener.
 */
package cn.com.ralvilix.trade.quickorder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.FollowInfo;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order3.OrderCache;
import cn.com.ralvilix.trade.order3.OrderRecord;
import cn.com.ralvilix.dialog.CodeListener;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.ConfirmDialog.ConfirmListener;
import cn.com.ralvilix.model.StockInfo;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.ValueFormatter;
import cn.com.ralvilix.widget.FullScreenDialogFragment;
import cn.com.ralvilix.widget.PlusMinusEdit;
import com.ralvilix.trade.SessionLockManager;
import com.net.task.ErrorCode;

import java.util.EnumMap;

/**
 * 极速交易的下单弹出框页面
 */
public abstract class QuickOrderDialog extends FullScreenDialogFragment implements ConfirmListener, CodeListener,
        QuickOrderKeyboardMini.OnKeyClickListener, QuickOrderContract.QuickOrderPresenterCallback {

	/**
	 * Read from the "followinfo" argument and passed unchanged to followOrder when an order is
	 * sent.
	 */
	protected FollowInfo followInfo;
    /**
     * Built by the subclass in initController during onViewCreated; the price debounce, the submit
     * key and onOk all call it.
     */
    protected QuickOrderPresenter controller;
    protected DialogApi dialogHelper = new DialogManager();
    protected View rootView;
    /**
     * Set by each onCalcResult and reset to null whenever the view is created.
     */
    protected EnumMap<ResponseField, String> orderInfo;

    /**
     * Only the exact value "B" means buy throughout; null and any other value are treated as sell.
     */
    protected String bsFlag;
    /**
     * Must be supplied in the arguments, because onViewCreated, showConfirmDialog and
     * showSubmitted read its fields without a null check.
     */
    protected StockInfo orderItem;

	/**
	 * Captured in showConfirmDialog and read in showSubmitted for the account id, so a submission
	 * has to follow a confirmation.
	 */
	protected LoginAccount tradeAccount;

    protected OnQuickOrderListener listener;

    protected QuickOrderKeyboard keyboard;
    protected QuickOrderKeyboardMiniOrder keyboardMiniOrder;
    protected QuickOrderKeyboardMini keyboardMini;

    protected PlusMinusEdit priceEdit;
    protected PlusMinusEdit amountEdit;
    protected TextView ztValue;
    protected TextView dtValue;
    protected TextView maxAmountLabel;
    protected TextView maxAmountVal;

    /**
     * Bound to the looper of the thread that constructs the dialog; in this class it carries only
     * the price debounce, so clearing all of its messages affects nothing else here.
     */
    protected Handler handler = new Handler();

    protected TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            updateOrderButtons();

            // Each edit drops the pending update and posts a fresh one 600 ms later, so typing
            // "1", "2" and "3" in quick succession produces a single updatePrice("123"). The
            // runnable reads the field when it fires, not the text at edit time.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String price = priceEdit.getText().toString();
                    controller.updatePrice(price);
                }
            }, 600L);
        }
    };

    protected TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // A quantity change only re-evaluates the order buttons; unlike price, it is not sent
            // to the presenter as it is typed.
            updateOrderButtons();
        }
    };

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnQuickOrderListener; any other context fails attach
        // with a ClassCastException that names the context.
        try {
            listener = (OnQuickOrderListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implements OnQuickOrderListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys are "bsflag", "orderItem" and "followinfo"; without a bundle, all three stay
        // null.
        Bundle arguments = getArguments();
        if(arguments != null) {
            bsFlag = arguments.getString("bsflag");
            orderItem = arguments.getParcelable("orderItem");
			followInfo = arguments.getParcelable(("followinfo"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.quickorder_dialog, container, false);

        // Each keyboard may be absent from the layout, so all keyboard use is null-checked; the
        // price and amount fields and the four text views are assumed to be present.
        keyboard = (QuickOrderKeyboard) rootView.findViewById(R.id.keyboard);
        if (keyboard != null) {
            keyboard.setOnKeyClickListener(this);
        }

        if (keyboard != null && keyboard.getVisibility() == View.VISIBLE) {
            keyboard.setPositionMode();
        }

        keyboardMiniOrder = (QuickOrderKeyboardMiniOrder) rootView.findViewById(R.id.keyboardMiniOrder);
        if (keyboardMiniOrder != null) {
            keyboardMiniOrder.setPositionMode();
            keyboardMiniOrder.setOnKeyClickListener(this);
        }

        keyboardMini = (QuickOrderKeyboardMini) rootView.findViewById(R.id.keyboardMini);
        if (keyboardMini != null) {
            keyboardMini.setPositionMode();
            keyboardMini.setOnKeyClickListener(this);
        }

        priceEdit = (PlusMinusEdit) rootView.findViewById(R.id.priceEt);
        priceEdit.getInputEdit().addTextChangedListener(priceWatcher);
        priceEdit.getInputEdit().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing price shows the full and mini keyboards in price mode and hides the
                // mini order keyboard with INVISIBLE, which keeps its layout space.
                if(hasFocus) {
                    if(keyboard != null) {
                        keyboard.setVisibility(View.VISIBLE);
                        keyboard.setPriceMode();
                    }
                    if(keyboardMiniOrder != null) {
                        keyboardMiniOrder.setVisibility(View.INVISIBLE);
                    }
                    if(keyboardMini != null) {
                        keyboardMini.setVisibility(View.VISIBLE);
                        keyboardMini.setPriceMode();
                    }
                }
            }
        });

        amountEdit = (PlusMinusEdit) rootView.findViewById(R.id.amountEt);
        amountEdit.getInputEdit().addTextChangedListener(amountWatcher);
        amountEdit.getInputEdit().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This is the same swap as for the price field, with the keyboards put in position
                // mode instead.
                if(hasFocus) {
                    if(keyboard != null) {
                        keyboard.setVisibility(View.VISIBLE);
                        keyboard.setPositionMode();
                    }
                    if(keyboardMiniOrder != null) {
                        keyboardMiniOrder.setVisibility(View.INVISIBLE);
                    }
                    if(keyboardMini != null) {
                        keyboardMini.setVisibility(View.VISIBLE);
                        keyboardMini.setPositionMode();
                    }
                }
            }
        });


        ztValue = (TextView) rootView.findViewById(R.id.ztValue);
        dtValue = (TextView) rootView.findViewById(R.id.dtValue);
        maxAmountLabel = (TextView) rootView.findViewById(R.id.maxAmountLabel);
        maxAmountVal = (TextView) rootView.findViewById(R.id.maxAmountVal);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onQuickOrderDismissed();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // The timeout callback is held only while the dialog is resumed; onResume registers it
        // again.
        SessionLockManager.clearCallback();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The callback is registered only when a session exists for the subclass's login type.
        if(AccountSession.hasAccount(getLoginType())) {
            SessionLockManager.setCallback(new SessionLockManager.OnTimeoutListener() {
                @Override
                public void onTimeout() {
                    // 会话超时时关闭所有弹出框及本页面
                    try {
                        // On timeout, every DialogFragment in the fragment manager is dismissed
                        // before this one, and any exception during this teardown is swallowed.
                        for (Fragment fragment : getFragmentManager().getFragments()) {
                            if (fragment instanceof DialogFragment) {
                                ((DialogFragment) fragment).dismiss();
                            }
                        }
                        dismiss();
                    }catch(Exception e){}
                }
            });
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        setDialogGravity(Gravity.BOTTOM);

        // initController runs first because it needs bsFlag from onCreate, and the checkCode call
        // at the end uses the controller it creates.
        initController();

        orderInfo = null;

        // ztValue shows orderItem.url in the color for a positive change, and dtValue shows
        // orderItem.date in the color for a negative one, as the signs 1 and -1 passed to
        // colorForChange select.
        ztValue.setText(orderItem.url);
        ztValue.setTextColor(ValueFormatter.colorForChange(1f));
        dtValue.setText(orderItem.date);
        dtValue.setTextColor(ValueFormatter.colorForChange(-1f));
        if(keyboard != null) {
            // Null strings from orderItem become empty strings before they reach either keyboard;
            // level and flag are passed as they are.
            keyboard.setQuoteInfo(orderItem.summary == null ? "" : orderItem.summary,
                    orderItem.level,
                    orderItem.source == null ? "" : orderItem.source,
                    orderItem.flag, orderItem.url == null ? "" : orderItem.url,
                    orderItem.date == null ? "" : orderItem.date
            );
        }
        if(keyboardMini != null) {
            keyboardMini.setQuoteInfo(orderItem.summary == null ? "" : orderItem.summary,
                    orderItem.level,
                    orderItem.source == null ? "" : orderItem.source,
                    orderItem.flag, orderItem.url == null ? "" : orderItem.url,
                    orderItem.date == null ? "" : orderItem.date
            );
        }
        updateLabels(bsFlag);

        // The mini order keyboard is used without a check, so the layout must contain it; the form
        // starts with only this keyboard shown and the other two GONE.
        keyboardMiniOrder.clearValues();
        keyboardMiniOrder.setVisibility(View.VISIBLE);

        if(keyboard != null) {
            keyboard.setVisibility(View.GONE);
        }
        if(keyboardMini != null) {
            keyboardMini.setVisibility(View.GONE);
        }
        // With focus cleared, digit keys go nowhere until a field is tapped, and the empty amount
        // leaves the order buttons disabled in the updateOrderButtons call below.
        amountEdit.getInputEdit().clearFocus();
        amountEdit.setText("");
        maxAmountVal.setText("");
        priceEdit.getInputEdit().clearFocus();

        updateOrderButtons();
        // This runs after every reset above, so none of the resets can overwrite what the
        // presenter reports for the code.
        controller.checkCode(orderItem.code, null, null);
    }

    abstract protected void updateLabels(String bsFlag);

    abstract protected void initController();

    abstract protected String getSubmitTitle();

    abstract LoginType getLoginType();

    public final void setPrice(String price) {
        if (priceEdit != null) {
            priceEdit.setText(price);
        }
    }

    /**
     * Pushes the basic quote to both keyboards and moves each one to price mode unless it is
     * already in position mode, so a keyboard showing quantity is left as it is.
     */
    public final void setStockInfo(String code, int type, String name, int level) {
        if (keyboard != null) {
            keyboard.setBasicQuote(code, type, name, level);

            if (!keyboard.isPositionMode()) {
                keyboard.setPriceMode();
            }
        }

        if (keyboardMini != null) {
            keyboardMini.setBasicQuote(code, type, name, level);

            if (!keyboardMini.isPositionMode()) {
                keyboardMini.setPriceMode();
            }
        }
    }

    /**
     * Returns true only for text that parses as a float above 0: "0.5" passes, while "", "0", "-1"
     * and "abc" fail.
     */
    private boolean isPriceValid() {
        if (priceEdit.getText().length() > 0) {
            try {
                if (Float.parseFloat(priceEdit.getText().toString()) > 0) {
                    return true;
                }
            } catch (NumberFormatException e) {
            }
        }
        return false;
    }

    /**
     * Applies the same rule with Long.parseLong, so a fractional quantity such as "1.5" counts as
     * invalid.
     */
    private boolean isAmountValid() {
        if (amountEdit.getText().length() > 0) {
            try {
                if (Long.parseLong(amountEdit.getText().toString()) > 0) {
                    return true;
                }
            } catch (NumberFormatException e) {
            }
        }
        return false;
    }

    /**
     * Both keyboards' order buttons are enabled only when price and amount are valid together, for
     * example price "10.2" with amount "100"; if either field is empty, both buttons are disabled.
     */
    private void updateOrderButtons() {
        if (isPriceValid() && isAmountValid()) {
            if (keyboardMiniOrder != null) {
                keyboardMiniOrder.setOrderBtnEnabled(true);
            }
            if (keyboard != null) {
                keyboard.setOrderBtnEnabled(true);
            }
        } else {
            if (keyboardMiniOrder != null) {
                keyboardMiniOrder.setOrderBtnEnabled(false);
            }
            if (keyboard != null) {
                keyboard.setOrderBtnEnabled(false);
            }
        }
    }

    /**
     * Empties the inner edits directly, which fires both watchers: the buttons are disabled and
     * updatePrice("") is scheduled.
     */
    private void clearView() {
        priceEdit.getInputEdit().setText("");
        amountEdit.getInputEdit().setText("");
    }

    private void updateMaxAmount(String maxAmountStr) {
        // Unparseable input, null included, leaves value at 0; "-1" is the marker that
        // onAmountNotAvailable and showError send.
        long value = 0;
        try {
            value = Long.parseLong(maxAmountStr);
        } catch (Exception e) {
        }
        if (keyboard != null) {
            keyboard.setAmountLabel(value);
            // A visible keyboard already in position mode gets setPositionMode again right after
            // its amount label changes; hidden keyboards or ones in price mode are left alone.
            if (keyboard.getVisibility() == View.VISIBLE && keyboard.isPositionMode()) {
                keyboard.setPositionMode();
            }
        }
        if (keyboardMiniOrder != null) {
            keyboardMiniOrder.setAmountLabel(value);
            if (keyboardMiniOrder.getVisibility() == View.VISIBLE && keyboardMiniOrder.isPositionMode()) {
                keyboardMiniOrder.setPositionMode();
            }
        }
        if (keyboardMini != null) {
            keyboardMini.setAmountLabel(value);
            if (keyboardMini.getVisibility() == View.VISIBLE && keyboardMini.isPositionMode()) {
                keyboardMini.setPositionMode();
            }
        }

        // A negative value blanks the displayed maximum, so "-1" shows nothing; any other input is
        // shown as the raw string, so "500" shows 500.
        if (value < 0) {
            maxAmountVal.setText("");
        } else {
            maxAmountVal.setText(String.valueOf(maxAmountStr));
        }
    }

    @Override
    public final void onQuoteInit(EnumMap<StockField, Object> data) {
        int lotSize = -1;
        // Precision and lot size are applied only when present as an Integer above 0; a missing or
        // non-Integer value becomes -1 and leaves the current steps untouched.
        int precision = data.get(StockField.PRECISION) instanceof Integer ? (int) data.get(StockField.PRECISION) : -1;
        if (data.get(StockField.LOTSIZE) instanceof Integer) {
            lotSize = (int) data.get(StockField.LOTSIZE);
        }
        if(precision > 0){
            priceEdit.setStepByPrecision(precision);
        }
        // A lot size of 100, for example, makes the amount field step by 100 and is passed to all
        // three keyboards.
        if(lotSize > 0) {
            amountEdit.setStepSize(lotSize);
            if (keyboard != null) {
                keyboard.setLotSize(lotSize);
            }
            if (keyboardMini != null) {
                keyboardMini.setLotSize(lotSize);
            }
            if (keyboardMiniOrder != null) {
                keyboardMiniOrder.setLotSize(lotSize);
            }
        }
    }

	@Override
	public final void onCalcResult(EnumMap<ResponseField, String> responseInfo) {
        // A result that arrives after the fragment is detached is dropped.
        if(getContext() == null) {
            return;
        }
		orderInfo = responseInfo;

        String tip = responseInfo.get(ResponseField.TIP);
        if(tip != null && tip.length() > 0) {
            // The tip alert uses code 0, which has no case in onCode.
            dialogHelper.showAlertMessageWithCode(null, responseInfo.get(ResponseField.TIP), this, 0);
        }
        updateMaxAmount(responseInfo.get(ResponseField.MAX_AMOUNT));
		priceEdit.setText(responseInfo.get(ResponseField.CALC_PRICE));
	}

	@Override
	public final void onAmountNotAvailable() {
        updateMaxAmount("-1");
	}

	@Override
	public final void onMaxAmountChanged(String maxAmount) {
        updateMaxAmount(maxAmount);
	}

    @Override
    public final void showError(String tip) {
        // An error shows no message here; it only blanks the maximum amount, as
        // onAmountNotAvailable does.
        updateMaxAmount("-1");
    }

    @Override
    public final void showConfirmDialog(String tradeEntity) {
        LoginAccount account = AccountSession.getAccount(getLoginType());

        // Without a session for this login type, a toast is shown and no confirm dialog opens.
        if (account == null) {
            new DialogManager().showToast(getActivity(),
                    getString(R.string.noTradeEntityTip),
                    null);
            return;
        }
        String[] confirm = { getString(R.string.stockHolder),
                getString(R.string.stockCode),
                getString(R.string.stockName),
                getString(R.string.orderPrice),
                getString(R.string.orderAmount) };
        // The values line up one-to-one with the labels above: trade entity, code, name, price
        // text and amount text.
        String[] confirmField = { tradeEntity, orderItem.code, 
                orderItem.name, priceEdit.getText().toString(), amountEdit.getText().toString() };

        // Kept for showSubmitted, which needs the account id to record the order.
        tradeAccount = account;

        String titleText = getSubmitTitle() + getString(R.string.confirm);

        String title = "";
        String sell = getString(R.string.sell);
        // The confirm button uses the generic buy or sell string even in subclasses, while the
        // heading uses the subclass's getSubmitTitle.
        title += bsFlag == null ? sell: bsFlag.equals("B") ? 
        		getString(R.string.buy) : sell;

        // Choice code 1 is the code that onOk acts on.
        dialogHelper.showChoice(titleText,
                confirm, confirmField, getString(R.string.confirm) + title,
                this, 1);
    }

    @Override
    public final void showSubmitted(String orderNum) {
        // The alert uses code 2, which has no case in onCode; the dialog dismisses itself right
        // after showing it.
        dialogHelper.dismissProgress();
        dialogHelper.showAlertMessageWithCode(null,
                "委托申请已提交，序号为" + orderNum, this, 2);
        dismiss();

        if (listener != null) {
			// The order is recorded only when a host listener is attached; the side code is 0 for
			// "B" and 1 otherwise, and tradeAccount must already be set by showConfirmDialog.
			OrderRecord orderRecord = OrderCache.getInstance().addOrder(tradeAccount.accountId,orderItem.code, "B".equals(bsFlag) ? 0 : 1,orderNum,orderItem.name,getLoginType());
			listener.onOrderReady(orderRecord);
        }
    }

    @Override
    public final void showMessage(String message) {
        dialogHelper.dismissProgress();
        dialogHelper.showAlertMessageWithCode(null,
                message, this, 0);
    }

    @Override
    public final void onOrderStatus(ErrorCode status) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getActivity(), status);
        // Only NO_RESPONSE clears price and amount; other statuses leave the form as it is.
        if (status == ErrorCode.NO_RESPONSE) {
            clearView();
        }
    }

    @Override
    public final void onOk(int idx) {
        switch (idx) {
            // Code 1 comes from the confirm dialog. The progress dialog is shown with code 3,
            // which onCode maps to clearing the form, before the order is sent with the current
            // field text and followInfo.
            case 1:
                dialogHelper.showProgressInFragment(this,
                        getString(R.string.sendingOrder), 3);
                controller.followOrder(priceEdit.getText().toString(),
                        amountEdit.getText().toString(), followInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCancelPressed(int idx) {
    }

    @Override
    public final void onCode(int code) {
        // Only code 3 from the progress dialog does anything; codes 0 and 2 from the alerts fall
        // through.
        switch (code) {
            case 3:
                clearView();
                break;
            default:
                break;
        }
    }

    @Override
    public final void resetForm() {
    }

    @Override
    public final void onDigitKey(String key) {
        // A key goes to whichever field has focus, checking amount first, and is dropped when
        // neither field is focused; the quantity field takes digits only.
        if (amountEdit.getInputEdit().isFocused()) {
            if (!key.equals(".")) {
                amountEdit.appendText(key);
            }
        } else if (priceEdit.getInputEdit().isFocused()) {
            if (!key.equals(".")) {
                priceEdit.appendText(key);
            } else {
                String txt = priceEdit.getText().toString();
                // A dot is accepted only once and never as the first character: "12" becomes
                // "12.", while "" and "1.5" ignore it.
                if (txt.length() > 0 && txt.indexOf(".") == -1) {
                    priceEdit.appendText(key);
                }
            }
        }
    }

    @Override
    public final void onFunctionKey(int keyCode) {
        // keyCode is 1-based, so 1 maps to the first KeyType constant, and 0 or a value past the
        // last constant throws.
        switch (QuickOrderKeyboardMini.KeyType.values()[keyCode - 1]) {
            case QuickOrderKeyboardMini.KeyType.deleteKey:
                if (amountEdit.getInputEdit().isFocused()) {
                    amountEdit.deleteLastChar();
                } else if (priceEdit.getInputEdit().isFocused()) {
                    priceEdit.deleteLastChar();
                }
                break;
            case QuickOrderKeyboardMini.KeyType.cancelKey:
                dismiss();
                break;
            case QuickOrderKeyboardMini.KeyType.submitKey:
                // Submission is handed to the presenter with no validity check here; the enabled
                // state of the buttons is kept by updateOrderButtons.
                controller.onConfirmed();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPriceValue(String value) {
        // Price and position values picked on a keyboard replace the field text outright instead
        // of being appended.
        priceEdit.setText(value);
    }

    @Override
    public final void onPositionValue(String value) {
        amountEdit.setText(value);
    }

    /**
     * Implemented by the host activity: onOrderReady receives the cached record after submission,
     * and onQuickOrderDismissed fires on every dismissal.
     */
    public interface OnQuickOrderListener {
        void onOrderReady(OrderRecord record);
		void onQuickOrderDismissed();
    }
}
