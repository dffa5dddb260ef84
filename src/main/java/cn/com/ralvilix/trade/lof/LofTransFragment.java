/*
 * Drives a form that moves an amount from a transfer-out code to a transfer-in code. Typing a full
 * code in either field makes that field's TextWatcher call presenter.queryStock, and the reply
 * comes back through onStockInfoResult, where inStkLookup decides which field it belongs to. When
 * both codes check out, checkCode asks for the maximum amount, and onCalcResult feeds it into the
 * position selector and the limit label. The submit button leads through onConfirmed to
 * showConfirmDialog, and placeOrder sends the amount; showSubmitted and onConfirm then clear the
 * transfer-in side. The two editing flags gate the watchers so that text set by code and queries
 * still in flight do not start new lookups.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order.BatchOrder;
import cn.com.ralvilix.trade.TradeOrderFragment;
import cn.com.ralvilix.trade.widget.PositionSelector;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.PlusMinusEdit;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

import java.util.EnumMap;

public final class LofTransFragment extends TradeOrderFragment<LofCallbacks.OrderListener> implements LofCallbacks.DataListener, PositionSelector.OnPositionSelectListener {
    /**
     * Set only when an out-code reply carries no error text, and cleared on every new out-code
     * edit.
     */
    private boolean outStkValid = false;
    private String outStkName;
    /**
     * Account id returned with the out-code reply. It is handed to the presenter for the
     * max-amount query, the confirm dialog and the order.
     */
    private String outSecuid;
    private EditText inStkCodeEt;
    private String inStkCode;
    /**
     * While an editing flag is true, edits to its field trigger a lookup. The flag is cleared once
     * a query is sent and around setText calls made by code, and set again on focus or after an
     * error.
     */
    private boolean inStkEditing;
    private boolean outStkEditing;
    // true while the pending stock query is for the transfer-in code
    private boolean inStkLookup = false;
    private boolean inStkValid = false;
    private String inStkName;
    private TextView outTips;
    private TextView inTips;
    private TextView maxHintLabel;
    private TextView maxTips;
    private PositionSelector positionSelector;
    private KeyboardAttacher keyboard;

    public LofTransFragment() {
    }

    private TextWatcher outStkWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (outStkEditing) {
                stockCode = codeEdit.getText().toString();
                // A changed code voids the previous lookup. Clearing inStkLookup routes the coming
                // reply to the out-code branch of onStockInfoResult.
                outStkValid = false;
                outStkName = null;
                outSecuid = null;
                inStkLookup = false;
                outTips.setText("");
                outTips.setVisibility(View.GONE);
                // Only one tip row is shown at a time, so hiding the out tip lets an earlier
                // in-code error show again.
                if (inTips.getText().length() > 0) {
                    inTips.setVisibility(View.VISIBLE);
                }
                // queryStock returns false for a login error or a code that is not exactly 6
                // characters, so the flag stays set and each keystroke tries again. Typing 16001
                // sends nothing; the sixth digit sends the query and clears the flag, so later
                // text changes wait for the reply.
                if (presenter.queryStock(stockCode, null)) {
                    outStkEditing = false;
                    dialogHelper.showProgressInActivity(getActivity(), null);
                }
            }
        }
    };
    private TextWatcher inStkWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (inStkEditing) {
                inStkCode = inStkCodeEt.getText().toString();
                inStkValid = false;
                // Marks the pending reply as belonging to the transfer-in field.
                inStkLookup = true;
                inStkName = null;
                inTips.setText("");
                inTips.setVisibility(View.GONE);
                if (outTips.getText().length() > 0) {
                    outTips.setVisibility(View.VISIBLE);
                }
                // Same rule as the out-code watcher: the field stays armed until a 6-character
                // code is actually sent.
                if (presenter.queryStock(inStkCode, null)) {
                    inStkEditing = false;
                    dialogHelper.showProgressInActivity(getActivity(), null);
                }
            }
        }
    };
    /**
     * While focused, the field holds the bare code, capped at getCodeLength() characters. After focus
     * leaves, it shows "name code", so the cap is removed first or the longer text would be cut.
     * The editing flag is cleared around each programmatic setText so the watcher does not query
     * the display text.
     */
    private View.OnFocusChangeListener outStkFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (stockCode != null) {
                    outStkEditing = false;
                    codeEdit.setText(stockCode);
                }
                codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(presenter.getCodeLength())});
                outStkEditing = true;
            } else {
                if (outStkName != null && outStkName.length() > 0) {
                    outStkEditing = false;
                    codeEdit.setFilters(new InputFilter[0]);
                    codeEdit.setText(outStkName + " " + stockCode);
                }
            }
        }
    };
    /**
     * Mirrors outStkFocusListener for the transfer-in field. It swaps between the bare, capped
     * code while focused and "name code" after focus leaves.
     */
    private View.OnFocusChangeListener inStkFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (inStkCode != null) {
                    inStkEditing = false;
                    inStkCodeEt.setText(inStkCode);
                }
                inStkCodeEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(presenter.getCodeLength())});
                inStkEditing = true;
            } else {
                if (inStkName != null && inStkName.length() > 0) {
                    inStkEditing = false;
                    inStkCodeEt.setFilters(new InputFilter[0]);
                    inStkCodeEt.setText(inStkName + " " + inStkCode);
                }
            }
        }
    };
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each amount change, including one made by a position pick, re-evaluates the submit
            // button.
            refreshOrderButton();
        }
    };

    /**
     * Requires both codes to be exactly getCodeLength() (6) characters long and a valid amount
     * (hasValidInput). Runs on amount edits and in onResume.
     */
    private void refreshOrderButton() {
        submitButton.setEnabled(stockCode != null && stockCode.length() == presenter.getCodeLength()
                && inStkCode != null && inStkCode.length() == presenter.getCodeLength()
                && hasValidInput());
    }

    @Override
    public void onStockInfoResult(EnumMap<ResponseField, String> result) {
        // Handles the reply to a stock lookup. inStkLookup, set by whichever watcher sent the
        // query, decides which field the reply updates.
        dialogHelper.dismissProgress();
        final String errorInfo = result.get(ResponseField.ERROR_INFO);
        if (inStkLookup) {
            // The name is kept even when errorInfo is set, and focus moves on to the amount either
            // way.
            inStkName = result.get(ResponseField.STOCK_NAME);
            amountEdit.requestFocus();
            if (errorInfo == null || errorInfo.length() <= 0) {
                inStkValid = true;
                inTips.setText("");
                inTips.setVisibility(View.GONE);
            } else {
                inTips.setText(errorInfo);
                inTips.setVisibility(View.VISIBLE);
                if (outTips.getText().length() > 0) {
                    outTips.setVisibility(View.GONE);
                }
            }
        } else {
            outStkName = result.get(ResponseField.STOCK_NAME);
            outSecuid = result.get(ResponseField.SECUID);
            // If focus left before the reply arrived, the focus listener had no name to show, so
            // the "name code" text is written here. outStkEditing is already false from the
            // watcher, so this setText starts no query.
            if (!codeEdit.hasFocus()) {
                if (outStkName != null && outStkName.length() > 0) {
                    codeEdit.setText(outStkName + " " + stockCode);
                }
            }
            ((LofCallbacks.OrderListener) presenter).setOutSecuid(outSecuid);
            // Moves focus to the first field that still needs input.
            if (inStkCodeEt.getText().length() > 0) {
                amountEdit.requestFocus();
            } else {
                inStkCodeEt.requestFocus();
            }
            if (errorInfo == null || errorInfo.length() <= 0) {
                outStkValid = true;
                outTips.setText("");
                outTips.setVisibility(View.GONE);
            } else {
                outTips.setText(errorInfo);
                outTips.setVisibility(View.VISIBLE);
                if (inTips.getText().length() > 0) {
                    inTips.setVisibility(View.GONE);
                }
            }
        }
        // once both codes are valid, ask for the maximum transferable amount
        if (outStkValid && inStkValid) {
            ((LofCallbacks.OrderListener) presenter).setInStkCode(inStkCode);
            // checkCode returns true only when the max-amount query was sent. The form is then
            // reset so that old limits and selector amounts are not shown while the query runs.
            if (((LofCallbacks.OrderListener) presenter).checkCode(stockCode, market, outSecuid)) {
                resetForm();
                dialogHelper.showProgressInActivity(getActivity(), null);
            }
        }
    }

    @Override
    public void onQueryError(ErrorCode packet) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getContext(), packet);
        // Re-arms the watcher of the focused field, which was disarmed when the failed query was
        // sent, so the next edit looks the code up again.
        if (codeEdit.hasFocus()) {
            outStkEditing = true;
        } else if (inStkCodeEt.hasFocus()) {
            inStkEditing = true;
        }
        // Drops any number that onCalcResult appended to the limit label.
        maxHintLabel.setText(getString(R.string.transLimit));
    }

    @Override
    public void onConfirm(int requestCode) {
        super.onConfirm(requestCode);
        // Request code 2 is the alert raised by showSubmitted; confirming it empties the
        // transfer-in field after a successful order.
        if (requestCode == 2) {
            inStkCodeEt.setText(null);
        }
    }

    @Override
    public void showError(String errorMsg) {
        dialogHelper.dismissProgress();
        dialogHelper.showShortToast(getContext(), errorMsg);
        // Same recovery as onQueryError: the focused field is re-armed and the limit label reset.
        if (codeEdit.hasFocus()) {
            outStkEditing = true;
        } else if (inStkCodeEt.hasFocus()) {
            inStkEditing = true;
        }
        maxHintLabel.setText(getString(R.string.transLimit));
    }

    @Override
    public void showConfirmDialog(String secuid) {
        final Context ctx = getContext();
        // messages and results are paired by index, giving six label/value rows.
        final String[] messages = new String[]{
                ctx.getString(R.string.stockHolder),
                ctx.getString(R.string.transOutCode),
                ctx.getString(R.string.transOutName),
                ctx.getString(R.string.transInCode),
                ctx.getString(R.string.transInName),
                ctx.getString(R.string.transLot)};
        final String[] results = new String[]{
                secuid,
                stockCode,
                outStkName,
                inStkCode,
                inStkName,
                amountEdit.getText().toString()};
        String title = ctx.getString(R.string.confirmTrans);
        String button = ctx.getString(R.string.transCommit);
        // Request code 0x01 identifies this choice when the dialog answers through onConfirm.
        dialogHelper.showChoice(title, messages, results, button, this, 0x01);
        if (keyboard != null) {
            keyboard.hideKeyboard();
        }
    }

    @Override
    public void showSubmitted(String orderId) {
        dialogHelper.dismissProgress();
        String message = getString(R.string.transCommitTip)
                + orderId + "。";
        dialogHelper.showAlertMessageWithCode(null, message, this, 0x02);
        // With inStkCode cleared, refreshOrderButton cannot enable submit until a new transfer-in
        // code is typed.
        outStkName = null;
        inStkCode = null;
        inStkName = null;
    }

    @Override
    public void onPositionSelected(long amount) {
        // The new text passes through amountWatcher, so the submit button state follows it.
        amountEdit.setText(String.valueOf(amount));
    }

    @Override
    public void applyOrderInfo(Position data) {
        // These values feed onResume, which queries the position's code together with its secuid.
        stockCode = data.accountCode;
        secuId = data.secuid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fragment instance builds its own presenter and BatchOrder. loginType picks the
        // account session that the presenter reads.
        presenter = new LofTransPresenter(this, new BatchOrder(), loginType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lof_trans_fragment,
                container, false);
        codeEdit = (EditText) view.findViewById(R.id.outStkCodeEt);
        inStkCodeEt = (EditText) view.findViewById(R.id.inStkCodeEt);
        amountEdit = (PlusMinusEdit) view.findViewById(R.id.orderAmount);
        maxHintLabel = (TextView) view.findViewById(R.id.maxHintL);
        searchLink = (TextView) view.findViewById(R.id.stocksLink);
        outTips = (TextView) view.findViewById(R.id.outTips);
        // All three tip rows start hidden and appear only when a reply carries error text.
        outTips.setVisibility(View.GONE);
        inTips = (TextView) view.findViewById(R.id.inTips);
        inTips.setVisibility(View.GONE);
        maxTips = (TextView) view.findViewById(R.id.maxTips);
        maxTips.setVisibility(View.GONE);
        positionSelector = (PositionSelector) view.findViewById(R.id.positionSelector);
        positionSelector.setOnPositionSelectListener(this);
        submitButton = (Button) view.findViewById(R.id.order);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the keyboard attacher created in onViewCreated.
        keyboard.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoggedIn()) {
            return;
        }
        // The following steps run only when a query was actually sent. Open dialog fragments are
        // dismissed, the form is reset, and inStkLookup is cleared so the reply lands in the
        // out-code branch.
        if (presenter.queryStock(stockCode, secuId)) {
            for (android.support.v4.app.Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment instanceof android.support.v4.app.DialogFragment) {
                    ((android.support.v4.app.DialogFragment) fragment).dismiss();
                }
            }
            resetForm();
            inStkLookup = false;
            // Disarmed so that showing the code does not make the watcher send a second query.
            outStkEditing = false;
            codeEdit.setText(stockCode);
            dialogHelper.showProgressInFragment(this, null, 0);
        }
        // Runs whether or not a query was sent, so the button matches the restored fields.
        refreshOrderButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        codeEdit.addTextChangedListener(outStkWatcher);
        codeEdit.setOnFocusChangeListener(outStkFocusListener);
        inStkCodeEt.addTextChangedListener(inStkWatcher);
        inStkCodeEt.setOnFocusChangeListener(inStkFocusListener);
        amountEdit.setPlusMinusVisible(false);
        amountEdit.getInputEdit().addTextChangedListener(amountWatcher);
        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                ((LofCallbacks.OrderListener) presenter).onConfirmed();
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
        // onViewCreated can run again for a recreated view, so the old attacher is released before
        // a new one replaces it.
        if (keyboard != null) {
            keyboard.release();
        }
        keyboard = new KeyboardAttacher(getActivity());
        // The two neighbour arguments chain the fields in the order out code, in code, amount. The
        // codes get stock-code keyboards and the amount gets a volume keyboard.
        keyboard.attach(getActivity(), codeEdit, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM,
                null, inStkCodeEt, true);
        keyboard.attach(getActivity(), inStkCodeEt, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM,
                codeEdit, amountEdit.getInputEdit(), true);
        keyboard.attach(getActivity(), amountEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_VOLUME,
                inStkCodeEt, null, true);
    }

    @Override
    public void placeOrder() {
        // Request code 0x03 tags the sending progress dialog; showSubmitted dismisses it on
        // success.
        dialogHelper.showProgressInFragment(this, getString(R.string.sendingOrder), 0x03);
        ((LofCallbacks.OrderListener) presenter).sendOrder(amountEdit.getText().toString());
    }

    @Override
    public void resetForm() {
        super.resetForm();
        maxHintLabel.setText(getString(R.string.transLimit));
        positionSelector.clear();
        maxTips.setVisibility(View.GONE);
    }

    @Override
    public void onCalcResult(EnumMap<ResponseField, String> result) {
        dialogHelper.dismissProgress();
        // UNIT sets orderMode. " 100 " parses to 100, non-numeric text falls back to 1, and a
        // missing or empty value keeps the previous mode.
        String unit = result.get(ResponseField.UNIT);
        if (unit != null && unit.length() > 0) {
            try {
                orderMode = Integer.parseInt(unit.trim());
            } catch (Exception e) {
                orderMode = 1;
            }
        }
        String maxAmount = result.get(ResponseField.MAX_AMOUNT);
        if (maxAmount != null && maxAmount.length() > 0) {
            // With MAX_AMOUNT 5000, the selector computes its choices from 5000 and orderMode, and
            // the label reads the limit text followed by " 5000".
            positionSelector.computeAmounts(maxAmount, orderMode, true);
            maxHintLabel.setText(getString(R.string.transLimit)
                    + " " + maxAmount);
        }
        // 处理错误信息
        final String errorInfo = result.get(ResponseField.ERROR_INFO);
        // An error clears the selector even if amounts were just computed above.
        if (errorInfo != null && errorInfo.length() > 0) {
            maxTips.setText(errorInfo);
            maxTips.setVisibility(View.VISIBLE);
            positionSelector.clear();
        } else {
            maxTips.setText("");
            maxTips.setVisibility(View.GONE);
        }
    }
}
