/*
 * ETF subscription screen paid with stock. The user enters a fund code, then a paired stock code,
 * then an amount, and picks same-market or cross-market. Each code field starts a presenter query
 * once it reaches six characters: fund results return in onFundQueryResult, stock results in
 * onCalcResult, and failures in showError. The editing flags gate the text watchers, so
 * programmatic setText calls that show "name code" do not start new queries. Submitting goes
 * through presenter.onConfirmed, an optional risk check by the host activity and a confirm dialog
 * with task code 1. placeOrder sends the order with the market info, and the submitted alert uses
 * task code 2.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order.CrossMarketEtfOrder;
import cn.com.ralvilix.trade.order.EtfMarketInfo;
import cn.com.ralvilix.trade.order.EtfMarketType;
import cn.com.ralvilix.trade.TradeOrderFragment;
import cn.com.ralvilix.trade.widget.PositionSelector;
import cn.com.ralvilix.trade.widget.RiskSdxLayout;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

import java.util.EnumMap;

public final class LofEtfStockFragment extends TradeOrderFragment<SubscribeContract.SubscribePresenter>
        implements AdapterView.OnItemSelectedListener, SubscribeContract.SubscribeView, PositionSelector.OnPositionSelectListener {

    /**
     * Spinner entries in order; position 0 is SAMEMARKET, which resetForm restores and onCreate
     * sets as the first marketType.
     */
    private static final EtfMarketType[] SUBMARKET_TYPES = {
            EtfMarketType.SAMEMARKET,
            EtfMarketType.DIFFMARKET
    };

    protected EtfMarketType marketType;

    /**
     * True only while the user may type a fund code; the watcher ignores changes while it is
     * false. It is turned off once a query starts and around programmatic setText calls. It is
     * turned back on when the field gains focus, or when a query fails while the field has focus.
     */
    private boolean fundCodeEditing;
    private EditText fundCodeEdit;

    /**
     * Same gating as fundCodeEditing, applied to the stock code field codeEdit.
     */
    private boolean stockCodeEditing;

    private String fundCode;
    private String fundSecuId;
    private String fundName;
    private String fundMarket;

    /**
     * Stock name from the stock query; together with stockCode it forms the text shown when
     * codeEdit loses focus.
     */
    private String pairedStockName;
    private String stockMarket;

    private TextView cashAvailableView;
    private TextView fundTipsView;
    private TextView stockTipsView;

    private Spinner orderTypeSpinner;
    private PositionSelector positionSelector;
    private TextView tipTextView;

    private RiskSdxLayout riskLayout;

    /**
     * The host activity, cast in onAttach and used by checkRiskThenSubmit.
     */
    private EtfRiskCheckListener riskListener;

    private KeyboardAttacher softKeyboard;

    private TextWatcher fundCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A new fund code invalidates everything: both codes, names, markets, the risk display
            // and the stock field are cleared before the query. If stockCodeEditing is still on,
            // clearing codeEdit fires the stock watcher, and checkCode returns false for the empty
            // code without querying.
            if (fundCodeEditing) {
                clearInputs();
                resetForm();
                riskLayout.clearRisk();
                codeEdit.setText("");
                stockTipsView.setText("");
                stockTipsView.setVisibility(View.GONE);
                fundCode = fundCodeEdit.getText().toString();
                updateOrderButton();

                fundTipsView.setText("");
                fundTipsView.setVisibility(View.GONE);

                // queryFund returns true only when it sent a request. Typing 12345 keeps the flag
                // on; the sixth character starts the query and turns the flag off until focus or
                // an error turns it back on.
                if (presenter.queryFund(fundCode)) {
                    fundCodeEditing = false;
                    dialogHelper.showProgressInActivity(getActivity(), null);
                }
            }
        }
    };

    private TextWatcher stockCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit drops the previous stock result, so a stale name and market cannot reach
            // placeOrder.
            if (stockCodeEditing) {
                stockCode = codeEdit.getText().toString();
                pairedStockName = null;
                stockMarket = null;

                stockTipsView.setText("");
                stockTipsView.setVisibility(View.GONE);

                // Fund and stock tips take turns, because each result hides the other tip while
                // showing its own. Clearing the stock tip therefore lets a pending fund tip show
                // again.
                if (fundTipsView.getText().length() > 0) {
                    fundTipsView.setVisibility(View.VISIBLE);
                }

                // The stock query is sent with no market or price. The form is reset here only
                // when the query was sent; for a code of the wrong length the presenter calls
                // resetForm itself.
                if (presenter.checkCode(stockCode, null, null)) {
                    resetForm();
                    stockCodeEditing = false;
                    dialogHelper.showProgressInActivity(getActivity(), null);
                }
            }
        }
    };

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateOrderButton();
        }
    };

    private View.OnFocusChangeListener fundCodeFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // On focus the field shows the bare code, with the flag off so this setText does not
            // clear the form. Its length is then capped at getCodeLength, which is 6 here.
            if (b) {
                if (fundCode != null) {
                    fundCodeEditing = false;
                    fundCodeEdit.setText(fundCode);
                }
                fundCodeEdit.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(presenter.getCodeLength())
                });
                fundCodeEditing = true;
            } else {
                // On blur the bare code becomes "name code". The length filter is removed first
                // because that text is longer than six characters, and the flag is off so the
                // watcher ignores the change; it stays off until the next focus.
                if (fundName != null && fundName.length() > 0) {
                    fundCodeEditing = false;
                    fundCodeEdit.setFilters(new InputFilter[]{});
                    fundCodeEdit.setText(fundName + " " + fundCode);
                }
            }
        }
    };

    private View.OnFocusChangeListener stockCodeFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                // Same scheme as the fund field: show the bare code while focused, keep the flag
                // off during the setText, then cap the input length.
                if (stockCode != null && stockCode.length() > 0) {
                    stockCodeEditing = false;
                    codeEdit.setText(stockCode);
                }
                codeEdit.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(presenter.getCodeLength())
                });
                stockCodeEditing = true;
            } else {
                if (pairedStockName != null && pairedStockName.length() > 0) {
                    stockCodeEditing = false;
                    codeEdit.setFilters(new InputFilter[]{});
                    codeEdit.setText(pairedStockName + " " + stockCode);
                }
            }
        }
    };

    /**
     * Enabled only when both codes are exactly getCodeLength long and the amount is valid.
     */
    private void updateOrderButton() {
        // Both watchers and onViewCreated call this, so the button follows every edit. A
        // five-character fund code keeps it disabled whatever the amount.
        submitButton.setEnabled(
                fundCode != null && fundCode.length() == presenter.getCodeLength()
                && stockCode != null && stockCode.length() == presenter.getCodeLength()
                && hasValidInput());
    }

    /**
     * Clears both codes and every value the two queries filled, but leaves the text fields
     * themselves untouched.
     */
    private void clearInputs() {
        fundCode = null;
        fundSecuId = null;
        fundName = null;
        fundMarket = null;

        stockCode = null;
        pairedStockName = null;
        stockMarket = null;
    }

    @Override
    public void onFundQueryResult(EnumMap<ResponseField, String> data) {
        dialogHelper.dismissProgress();

        fundName = data.get(ResponseField.FUND_NAME);
        fundMarket = data.get(ResponseField.MARKET);
        fundSecuId = data.get(ResponseField.SECUID);

        // If a stock code is already entered, focus jumps to the amount; otherwise it goes to the
        // stock field.
        if (codeEdit.getText().length() > 0) {
            amountEdit.requestFocus();
        } else {
            codeEdit.requestFocus();
        }

        riskLayout.setRiskFromMap(data);

        String tip = data.get(ResponseField.ERROR_INFO);
        if (tip != null && tip.length() > 0) {
            fundTipsView.setText(tip);
            fundTipsView.setVisibility(View.VISIBLE);
            // The stock tip is hidden but keeps its text.
            if (stockTipsView.getText().length() > 0) {
                stockTipsView.setVisibility(View.GONE);
            }
        } else {
            fundTipsView.setText("");
            fundTipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void checkRiskThenSubmit(LoginAccount account, RiskCheckCallback callback) {
        // The host activity runs the check. "gp" matches getPresenterTag, and marketType.value
        // carries the spinner choice. The callback is the presenter, which opens the confirm
        // dialog only if the result matches the current fund.
        riskListener.checkRiskSuitability(account,
               "gp",
                fundCode, fundMarket, stockMarket, marketType.value,
                callback);
    }

    @Override
    public void showError(ErrorCode errorCode) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getContext(), errorCode);
        // A started query had turned the flag off, so it is turned back on for whichever code
        // field has focus; otherwise the user could not retry by typing.
        if (fundCodeEdit.hasFocus()) {
            fundCodeEditing = true;
        } else if (codeEdit.hasFocus()) {
            stockCodeEditing = true;
        }

        cashAvailableView.setText(getString(R.string.etfStockLimit));
    }

    @Override
    public void showError(String errorMessage) {
        dialogHelper.dismissProgress();
        // Same recovery as the ErrorCode variant, except the message appears as a short toast.
        dialogHelper.showShortToast(getContext(), errorMessage);
        if (fundCodeEdit.hasFocus()) {
            fundCodeEditing = true;
        } else if (codeEdit.hasFocus()) {
            stockCodeEditing = true;
        }

        cashAvailableView.setText(getString(R.string.etfStockLimit));
    }

    @Override
    public void onConfirm(int taskCode) {
        super.onConfirm(taskCode);

        // Task code 2 is the submitted alert. showSubmitted already cleared the inputs, so
        // fundCode is null and the focus listener does not refill the field.
        if (taskCode == 2) {
            fundCodeEdit.setText(null);
            fundCodeEdit.requestFocus();
        }
    }

    @Override
    public void showConfirmDialog(String code) {
        final Context context = getContext();
        final String[] titles = {
                context.getString(R.string.stockHolder),
                context.getString(R.string.fundCode),
                context.getString(R.string.fundName),
                context.getString(R.string.stockCode),
                context.getString(R.string.stockName),
                context.getString(R.string.subscribeNumber)};
        // The code argument is not used. The holder shown is fundSecuId from the fund query.
        final String[] values = {
                fundSecuId, fundCode, fundName, stockCode, pairedStockName, amountEdit.getText().toString()};

        final String title = context.getString(R.string.confirmSubscribe);
        final String okLabel = context.getString(R.string.subscribeConfirm);
        // Task code 1 marks the confirm dialog, and the soft keyboard is hidden so it does not
        // cover the dialog.
        dialogHelper.showChoice(title, titles, values, okLabel, this, 1);

        if (softKeyboard != null) {
            softKeyboard.hideKeyboard();
        }
    }

    @Override
    public void showSubmitted(String secuid) {
        dialogHelper.dismissProgress();

        final String message = getString(R.string.subscribeCommitTip) + secuid + "。";
        dialogHelper.showAlertMessageWithCode(null, message, this, 2);

        // Cleared after the alert is built, so the next order starts with empty codes.
        clearInputs();
    }

    @Override
    public void showRiskTip(String content) {
        if (content != null && content.length() > 0 && tipTextView != null) {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(content);
        }
    }

    @Override
    public void resetForm() {
        super.resetForm();

        cashAvailableView.setText(getString(R.string.etfStockLimit));
        positionSelector.clear();
        // Moves the spinner back to position 0; if that changes the selection, onItemSelected
        // passes SAMEMARKET to the presenter.
        orderTypeSpinner.setSelection(0);
    }

    @Override
    public void onCalcResult(EnumMap<ResponseField, String> data) {
        dialogHelper.dismissProgress();

        pairedStockName = data.get(ResponseField.STOCK_NAME);
        // This market is what placeOrder sends as secuMarket.
        stockMarket = data.get(ResponseField.MARKET);
        String result = data.get(ResponseField.STOCK_AVL);

        // "name code" is shown only when the field is not being edited; the filters are dropped
        // because that text is longer than six characters.
        if (!codeEdit.hasFocus() && pairedStockName != null && pairedStockName.length() > 0) {
            codeEdit.setFilters(new InputFilter[]{});
            codeEdit.setText(pairedStockName + " " + stockCode);
        }
        amountEdit.requestFocus();

        String tmp = data.get(ResponseField.UNIT);
        if (tmp != null && tmp.length() > 0) {
            // UNIT sets the order unit. "100" gives 100, a non-numeric value such as "abc" falls
            // back to 1, and a missing or empty value keeps the previous orderMode.
            try {
                orderMode = Integer.parseInt(tmp.trim());
            } catch (Exception e) {
                orderMode = 1;
            }
        }

        if (result != null && result.length() > 0) {
            // STOCK_AVL is passed with the order unit to the position selector, and the same value
            // is appended to the limit label.
            positionSelector.computeAmounts(result, this.orderMode, true);
            cashAvailableView.setText(getString(R.string.etfStockLimit) + " " + result);
        }

        tmp = data.get(ResponseField.ERROR_INFO);
        // An error tip also clears the selector, so no amount shortcuts remain for a result that
        // carries an error.
        if (tmp != null && tmp.length() > 0) {
            stockTipsView.setText(tmp);
            stockTipsView.setVisibility(View.VISIBLE);
            positionSelector.clear();
            if (fundTipsView.getText().length() > 0) {
                fundTipsView.setVisibility(View.GONE);
            }
        } else {
            stockTipsView.setText("");
            stockTipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPositionSelected(long amount) {
        // Writing the amount fires amountWatcher, which refreshes the submit button.
        amountEdit.setText(String.valueOf(amount));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement EtfRiskCheckListener; if it does not, attaching fails
        // with a ClassCastException naming the context.
        try {
            riskListener = (EtfRiskCheckListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement EtfStockRiskSuitablyCheckListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        marketType = EtfMarketType.SAMEMARKET;
        // The presenter registers itself as the listener of the new CrossMarketEtfOrder.
        presenter = new SubscribePresenterImpl(this, new CrossMarketEtfOrder(), loginType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.lof_etf_stock_fragment, container, false);

        fundCodeEdit = view.findViewById(R.id.fundCodeEt);
        // codeEdit, amountEdit and submitButton are inherited fields, bound here to this layout's
        // views.
        codeEdit = view.findViewById(R.id.stockCodeEt);
        amountEdit = view.findViewById(R.id.orderAmount);
        cashAvailableView = view.findViewById(R.id.maxHintL);

        // Both tip views and the risk views start hidden; the query results decide when they
        // appear.
        fundTipsView = view.findViewById(R.id.fundTips);
        fundTipsView.setVisibility(View.GONE);

        stockTipsView = view.findViewById(R.id.stockTips);
        stockTipsView.setVisibility(View.GONE);

        orderTypeSpinner = view.findViewById(R.id.orderTypeSp);

        positionSelector = view.findViewById(R.id.positionSelector);
        positionSelector.setOnPositionSelectListener(this);

        submitButton = view.findViewById(R.id.order);

        tipTextView = view.findViewById(R.id.tipText);
        tipTextView.setVisibility(View.GONE);
        riskLayout = view.findViewById(R.id.riskSdxLL);
        riskLayout.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Until a field gains focus its editing flag is false, so wiring the watchers starts no
        // query.
        fundCodeEdit.addTextChangedListener(fundCodeWatcher);
        fundCodeEdit.setOnFocusChangeListener(fundCodeFocusListener);

        codeEdit.addTextChangedListener(stockCodeWatcher);
        codeEdit.setOnFocusChangeListener(stockCodeFocusListener);

        amountEdit.setPlusMinusVisible(false);
        amountEdit.getInputEdit().addTextChangedListener(amountWatcher);

        final ArrayAdapter<EtfMarketType> adapter = new ArrayAdapter<>(
                getContext(), android.R.layout.simple_spinner_item, SUBMARKET_TYPES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderTypeSpinner.setAdapter(adapter);
        orderTypeSpinner.setOnItemSelectedListener(this);

        // Submit calls presenter.onConfirmed, which either starts the risk check or opens the
        // confirm dialog.
        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                presenter.onConfirmed();
            }
        });

        if (searchLink != null) {
            searchLink.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void dispatchClick(View v) {
                    if (listener != null) {
                        listener.onStockSearchRequested();
                    }
                }
            });
        }

        updateOrderButton();

        presenter.loadRiskTip();

        // Any earlier attacher is released before a new one is made, because the view can be
        // created again while the fragment lives.
        if (softKeyboard != null) {
            softKeyboard.release();
        }
        softKeyboard = new KeyboardAttacher(getActivity());
        // Each field is linked to its neighbours in the chain fund code, stock code, amount; the
        // ends pass null.
        softKeyboard.attach(getActivity(), fundCodeEdit, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM,
                null, codeEdit, true);
        softKeyboard.attach(getActivity(), codeEdit, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM,
                fundCodeEdit, amountEdit.getInputEdit(), true);
        softKeyboard.attach(getActivity(), amountEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_VOLUME,
                codeEdit, null, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        softKeyboard.release();
    }

    @Override
    public void placeOrder() {
        // The progress dialog uses task code 3.
        dialogHelper.showProgressInFragment(this, getString(R.string.sendingOrder), 3);

        // market and linkMarket both take the fund's market;
        // secuMarket takes the stock's.
        EtfMarketInfo info = new EtfMarketInfo();
        info.ofCode = fundCode;
        info.linkSecuid = fundSecuId;
        info.market = fundMarket;
        info.linkMarket = fundMarket;
        info.secuMarket = stockMarket;
        presenter.setMarketInfo(info);

        // The presenter copies this info and the market type into the model just before sending
        // the amount text as typed.
        presenter.submitOrder(amountEdit.getText().toString());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Keeps the fragment's marketType, which checkRiskThenSubmit reads, in step with the
        // presenter's.
        marketType = (EtfMarketType)parent.getSelectedItem();
        presenter.setMarketType(marketType);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public String getPresenterTag() {
        // A non-empty tag lets onConfirmed take the risk-check path when the fund requires one.
        return "gp";
    }
}
