/*
 * Runs the shared entry form that the subclasses adapt to each order type: a six-character stock
 * code, a price field, an amount and a submit button. Typing a full code clears the other inputs
 * and sends a query carrying the subclass's bsFlag. The TradeResultHandler answers through
 * onStockInfo or the query error callbacks, which fill market, secuId and hints. Submit opens the
 * subclass's confirmation dialog with request code 1, onOk then sends the order from
 * buildOrderInfo, and the success message (code 2) or the sending progress (code 3) leads back to
 * resetForm. Subclasses set bsFlag in setupLabels, which onCreateView calls only after the
 * keyboard exists.
 */
package cn.com.ralvilix.trade.otherorder;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.trade.order2.StockInfo;
import cn.com.ralvilix.trade.order2.StockPosition;
import cn.com.ralvilix.trade.order2.TradeResultHandler;
import cn.com.ralvilix.dialog.CodeListener;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.PlusMinusEdit;

public abstract class BaseOtherOrderFragment extends TradeBaseFragment implements
        View.OnFocusChangeListener,
        ConfirmDialog.ConfirmListener,
        MessageDialogFragment.ConfirmListener,
        CodeListener ,
        TradeResultHandler.Callback {

    /**
     * Built in onCreate from DialogFactory; every progress, error, message and choice display in
     * this class and its subclasses goes through it.
     */
    protected DialogPresenter progressHelper;
    /**
     * Custom keyboard that chains the three inputs; a new one is made on each onCreateView and
     * released in onDestroy.
     */
    protected KeyboardAttacher softKeyboard;
    /**
     * Account for the inherited loginType, read once in onCreate; while it is null neither the
     * stock query nor the order is sent.
     */
    private LoginAccount accountInfo;
    /**
     * One handler serves both the stock query and the order request and reports back through this
     * fragment's Callback methods.
     */
    private TradeResultHandler requestCallback;

    public EditText stockCodeEdit;
    public PlusMinusEdit priceEdit;
    public EditText amountEdit;
    public TextView maxHintLabel;
    public TextView priceLabel;
    private TextView maxDetailLabel;
    public Button submitButton;

    protected String secuId;
    protected String market;
    /**
     * Set by each subclass in setupLabels; sent as bsflag with the stock query, and subclasses
     * copy it into the order as well.
     */
    protected String bsFlag;
    /**
     * While false, edits to the code field are ignored, so the setText calls in onFocusChange
     * neither reset the form nor send a new query.
     */
    private boolean watchingStockCode;
    private TextView tipsView;

    protected String stockName;
    /**
     * Last typed code, kept apart from the field text, which shows name plus code while the field
     * is unfocused; resetForm sets it to null.
     */
    protected String stockCode;

    /**
     * Hides the custom keyboard before the subclass shows its confirmation dialog.
     */
    private DebouncedClickListener submitClickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            if (v==submitButton) {
                if (softKeyboard != null)
                    softKeyboard.hideKeyboard();

                showConfirmDialog();
            }
        }
    };

    private TextWatcher stockCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {   }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {   }

        @Override
        public void afterTextChanged(Editable s) {
            if (watchingStockCode) {
                // Every watched edit, even a partial code, replaces stockCode and clears the
                // stock-dependent inputs, so data from an earlier stock does not carry over to a
                // new code.
                stockCode = stockCodeEdit.getText().toString();
                String code = stockCode;
                resetInputs();
                // Only a full six-character code queries the server: typing '12345' only clears
                // the inputs, and the sixth digit sends the query.
                if (code != null && code.length() == 6 && accountInfo != null) {
                    String sessionId = accountInfo.sessionKey;
                    // The session key is inserted as-is between '&' separators, followed by the
                    // code and this form's bsFlag.
                    HttpRequest.sendRequest("query", "tc_mfuncno=1400&tc_sfuncno=400&" + sessionId
                            + "&stkcode=" + code + "&bsflag=" + bsFlag, requestCallback);
                    progressHelper.hideRetry();
                    progressHelper.hideEmpty();
                    // Price and amount were just cleared, so submit stays disabled while the query
                    // runs.
                    updateSubmitEnabled();
                    progressHelper.showProgressWithCode(null,0);
                }
            }
        }
    };

    /**
     * Shared by the price and amount fields; any change to either rechecks whether submit may be
     * enabled.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {   }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {   }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitEnabled();
        }
    };

    /**
     * Declared final; the presenter, the handler and the account built here must exist before any
     * view or result callback runs.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressHelper = DialogFactory.forFragment(this);
        requestCallback = new TradeResultHandler(this);
        accountInfo = AccountSession.getAccount(loginType);
    }

    /**
     * Declared final; all subclasses share one layout and differ only through setupLabels and the
     * abstract hooks.
     */
    @Override
    public final View onCreateView(LayoutInflater inflateur, ViewGroup conteneur, Bundle instanceSauvegardee) {
        View view = inflateur.inflate(R.layout.other_order_fragment, conteneur, false);

        stockCodeEdit = (EditText) view.findViewById(R.id.stkCode);
        stockCodeEdit.addTextChangedListener(stockCodeWatcher);
        // Focus changes switch this field between raw-code editing and the name-plus-code display.
        stockCodeEdit.setOnFocusChangeListener(this);

        priceEdit = (PlusMinusEdit) view.findViewById(R.id.orderPrice);
        priceEdit.setPlusMinusVisible(false);
        priceEdit.getInputEdit().addTextChangedListener(amountWatcher);

        priceLabel = (TextView) view.findViewById(R.id.priceTv);

        amountEdit = (EditText) view.findViewById(R.id.orderAmount);
        amountEdit.addTextChangedListener(amountWatcher);
        // The amount is capped at 20 characters.
        amountEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

        maxHintLabel = (TextView) view.findViewById(R.id.maxHintL);
        maxDetailLabel = (TextView) view.findViewById(R.id.maxDetail);

        tipsView = (TextView) view.findViewById(R.id.tips);
        // Hidden until onStockInfo reports a non-empty errorInfo.
        tipsView.setVisibility(View.GONE);

        submitButton = (Button) view.findViewById(R.id.order);
        submitButton.setOnClickListener(submitClickListener);

        // Releases the attacher left from an earlier view before a new one is built.
        if (softKeyboard != null)
            softKeyboard.release();
        softKeyboard = new KeyboardAttacher(getActivity());
        // Each attach names the previous and the next field, chaining code, price and amount in
        // that order; the two ends are null.
        softKeyboard.attach(getActivity(), stockCodeEdit, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, priceEdit.getInputEdit(),true);
        softKeyboard.attach(getActivity(), priceEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_PRICE, stockCodeEdit, amountEdit, true);
        softKeyboard.attach(getActivity(), amountEdit, KeyboardType.KEYBOARD_TYPE_VOLUME, priceEdit.getInputEdit(), null, true);

        // Must follow the keyboard setup because some subclasses reattach the price field inside
        // setupLabels.
        setupLabels();

        // No stock code exists yet, so the button starts disabled.
        updateSubmitEnabled();
        return view;
    }

    /**
     * On gaining focus the field goes back to the raw code with a six-character limit, and the
     * watcher is off during that setText. On losing focus the limit is removed and, once a name is
     * known, the text becomes e.g. 'Name 123456', which the watcher ignores.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v==stockCodeEdit) {
            if (hasFocus) {
                if (stockCode != null) {
                    watchingStockCode = false;
                    stockCodeEdit.setText(stockCode);
                }
                stockCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                watchingStockCode = true;
            } else {
                watchingStockCode = false;
                stockCodeEdit.setFilters(new InputFilter[]{});
                if (stockCode != null && stockName != null)
                    stockCodeEdit.setText(stockName + " " + stockCode);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Releases the keyboard created in onCreateView.
        super.onDestroy();
        softKeyboard.release();
    }

    /**
     * Only NO_RESPONSE clears the whole form; for other codes the inputs stay as they are.
     */
    @Override
    public final void onOrderResult(ErrorCode code) {
        progressHelper.dismissProgress();
        progressHelper.showErrorDialog(code);
        if (code == ErrorCode.NO_RESPONSE)
            resetForm();
    }

    /**
     * The maximum-quantity detail is cleared so that no value from an earlier stock stays on
     * screen.
     */
    @Override
    public final void onQueryResult(ErrorCode code) {
        progressHelper.dismissProgress();
        progressHelper.showErrorDialog(code);
        maxDetailLabel.setText(null);
    }

    /**
     * Same clean-up as onQueryResult, but the server's text is shown as a warning.
     */
    @Override
    public final void onQueryError(String error) {
        progressHelper.dismissProgress();
        progressHelper.showWarning(error);
        maxDetailLabel.setText(null);
    }

    /**
     * Not final: subclasses call this first and then adjust the price field from the same info.
     * secuId comes from the reply when non-empty, otherwise from the account's entry for the
     * reply's market, and it stays null if neither exists.
     */
    @Override
    public void onStockInfo(StockInfo info) {
        progressHelper.dismissProgress();
        stockName = info.stockName;
        market = info.market;
        if (info.maxStockQty != null && info.maxStockQty.length() > 0)
            maxDetailLabel.setText(info.maxStockQty);

        if (info.secuId != null && info.secuId.length() > 0)
            secuId = info.secuId;
        else {
            SecuItem secuItem = accountInfo.findSecu(market);
            if (secuItem != null)
                secuId = secuItem.secuId;
        }

        // A non-empty errorInfo is shown as a tip; otherwise the tip is cleared and hidden.
        String tips = info.errorInfo;
        if (tips != null && tips.length() > 0) {
            tipsView.setText(tips);
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setText(null);
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Code 0 matches neither reset branch in onCode or onConfirm, so the inputs remain.
     */
    @Override
    public final void onOrderError(String error) {
        progressHelper.dismissProgress();
        progressHelper.showMessageWithCode(null, error, 0);
    }

    /**
     * Code 3 is the one given to the sending progress in onOk, and it resets the form; other codes
     * are ignored.
     */
    @Override
    public final void onCode(int code) {
        switch(code) {
            case 3:
                resetForm();
                break;
        }
    }

    /**
     * Sends the order the subclass builds once the user confirms; without an account nothing is
     * sent and nothing is shown.
     */
    @Override
    public final void onOk(int requestCode) {
        // Request code 1 belongs to the order confirmation dialog
        if (requestCode==1) {
            if (accountInfo != null) {
                String sessionKey = accountInfo.sessionKey;
                StockPosition orderInfo = buildOrderInfo();
                StringBuilder builder = new StringBuilder();
                // StockPosition carries the order: availableQty holds bsFlag, holdingType the
                // price, remark the remark and stockBalance the quantity, as the subclasses fill
                // them.
                builder.append("tc_mfuncno=1400&tc_sfuncno=401");
                builder.append("&").append(sessionKey);
                builder.append("&stkcode=").append(orderInfo.stockCode);
                builder.append("&market=").append(orderInfo.market);
                builder.append("&secuid=").append(orderInfo.secuId);
                builder.append("&bsflag=").append(orderInfo.availableQty);
                // Price and remark are appended only when non-empty, so a subclass that fills just
                // one of them sends only that one.
                if (orderInfo.holdingType != null && orderInfo.holdingType.length() > 0)
                    builder.append("&price=").append(orderInfo.holdingType);
                if (orderInfo.remark != null && orderInfo.remark.length() > 0)
                    builder.append("&remark=").append(orderInfo.remark);
                builder.append("&qty=").append(orderInfo.stockBalance);
                // Milliseconds since device boot, read when the request is built.
                builder.append("&ordertime=").append(String.valueOf(SystemClock.elapsedRealtime()));
                HttpRequest.sendRequestPlainWithHandler("order", builder.toString(), requestCallback);
                // Progress code 3 ties this dialog to the reset in onCode.
                progressHelper.showProgressWithCode(this.getString(R.string.sendingOrder), 3);
            }
        }
    }

    @Override
    public final void onCancelPressed(int requestCode) {

    }

    /**
     * Code 2 is the one the subclasses give their order-success message; confirming it resets the
     * form.
     */
    @Override
    public final void onConfirm(int pageCode) {
        if (pageCode==2) {
            resetForm();
        }
    }

    /**
     * buildOrderInfo feeds onOk; showConfirmDialog must use request code 1 so that OK reaches
     * onOk; setupLabels sets the texts and bsFlag.
     */
    public abstract StockPosition buildOrderInfo();
    public abstract void showConfirmDialog();
    public abstract void setupLabels();

    /**
     * Clears everything derived from the last stock but not stockCode; the amount setText fires
     * amountWatcher, which disables submit.
     */
    public void resetInputs() {
        stockName = null;
        market = null;
        secuId = null;
        priceEdit.clear();
        amountEdit.setText(null);
        tipsView.setVisibility(View.GONE);
        maxDetailLabel.setText(null);
    }

    /**
     * Needs a positive number: '1.25' passes, while '0' fails the comparison and empty or
     * non-numeric text makes parseFloat throw. Protected so subclasses can relax it.
     */
    protected boolean hasValidPrice() {
        boolean result = false;
        try {
            if (Float.parseFloat(priceEdit.getText().toString()) > 0)
                result = true;
        }catch(Exception ignore){}
        return result;
    }

    /**
     * Same test for the amount; parseFloat accepts fractions, so '0.5' also passes.
     */
    private boolean isAmountPositive() {
        boolean result = false;
        try {
            if (Float.parseFloat(amountEdit.getText().toString()) > 0)
                result = true;
        }catch(Exception ignore){}
        return result;
    }

    /**
     * For example code '123456', price '10.5' and amount '100' enable submit; a five-character
     * code or amount '0' disables it.
     */
    private void updateSubmitEnabled() {
        submitButton.setEnabled((stockCode != null && stockCode.length()==6) && hasValidPrice() && isAmountPositive());
    }

    /**
     * stockCode is cleared before the field, so if focus moves back, onFocusChange finds no code
     * to restore and re-arms the watcher with the six-character limit.
     */
    private void resetForm() {
        stockCode = null;
        resetInputs();
        stockCodeEdit.setText(null);
        stockCodeEdit.requestFocus();
        softKeyboard.hideKeyboard();
    }

}
