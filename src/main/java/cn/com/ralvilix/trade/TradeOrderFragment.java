/*
 * Base for order screens that collect a stock code and an amount and hand them to a presenter of
 * type P. While the code field has focus it shows the bare code; without focus it shows "name
 * code". User edits reset market and secuId, ask the presenter to check the code and recompute
 * whether submit is enabled. Dialog callbacks route by flag to reconnect, refresh, placeOrder or a
 * reset. presenter, codeEdit, amountEdit and submitButton must be set before this class's
 * onViewCreated, and the host context must implement InteractionListener.
 */
package cn.com.ralvilix.trade;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.dialog.CodeListener;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.PlusMinusEdit;

import com.net.task.ErrorCode;

import java.util.EnumMap;

/** 交易类界面基类  */
public abstract class TradeOrderFragment<P extends OrderContract.Presenter> extends TradeBaseFragment implements View.OnFocusChangeListener,
        ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, CodeListener, OrderContract.View {
    /* 基本信息 */
    protected P presenter;
    /**
     * Any amount edit re-evaluates whether the submit button can be enabled.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public final void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    };
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public final void afterTextChanged(Editable s) {
            // Programmatic setText calls in onFocusChange turn this flag off first, so showing the
            // stored code or "name code" never overwrites stockCode or starts a code check.
            if (textWatchEnabled) {
                stockCode = codeEdit.getText().toString();
                // market and secuId are cleared on each typed change, so checkStockCode passes
                // null for both.
                market = null;
                secuId = null;
                checkStockCode();
                updateSubmitState();
            }
        }
    };
    protected InteractionListener listener;
    /**
     * Starts false, so codeWatcher ignores changes until codeEdit first gains focus.
     */
    protected boolean textWatchEnabled;
    protected String stockCode;
    protected String market;
    protected String secuId;
    protected String stockName;
    /* 输入 */
    protected Button submitButton;
    protected int orderMode;
    protected EditText codeEdit;
    protected TextView nameView;
    protected TextView searchLink;
    protected PlusMinusEdit amountEdit;
    protected DialogApi dialogHelper;

    // 从映射中取值，缺失时返回空串
    protected static String getMapString(EnumMap<ResponseField, String> map, ResponseField key) {
        final String result = map.get(key);
        return result == null ? "" : result;
    }

    // 重置委托状态
    private void resetInputs() {
        resetForm();
        stockCode = null;
        market = null;
        secuId = null;
        codeEdit.setText(null);
        // If the field was not focused, onFocusChange then installs the length filter and
        // re-enables codeWatcher; stockCode is already null, so no text is restored.
        codeEdit.requestFocus();
    }

    @Override public final void onOrderStatus(ErrorCode result) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getContext(), result);
        // Only NO_RESPONSE also clears the code and form; for other codes the input stays after
        // the error is shown.
        if (result == ErrorCode.NO_RESPONSE) {
            resetInputs();
        }
    }

    public interface InteractionListener {
        void onOrderCancelled();
        void onStockSearchRequested();
    }

    /* 各种回调的实现 */
    @Override public void onConfirm(int flag) {
        // Flags other than 1 and 2 do nothing.
        switch (flag) {
            case 1:
                presenter.onReconnected();
                return;
            case 2:
                resetInputs();
                if (listener != null) {
                    listener.onOrderCancelled();
                }
                return;
        }
    }
    @Override public void onCancelPressed(int flag) {
        if (flag == 1) {
            presenter.onRefreshRequested();
        }
    }
    @Override public void onOk(int flag) {
        if (flag == 1) {
            placeOrder();
        }
    }
    /**
     * Flag 3 resets the inputs; it is the last case, so no break is needed, and other flags do
     * nothing.
     */
    @Override public final void onCode(int flag)  {
        switch (flag) {
            case 3:
                resetInputs();
        }
    }

    /* fragment的基本接口实现 */
    @Override
    public final void showMessage(String message) {
        dialogHelper.dismissProgress();
        dialogHelper.showAlertMessageWithCode(null, message, this, 1);
    }
    /**
     * Only updates the fields. The code view and submit state are not refreshed here, and any
     * earlier market and secuId are dropped.
     */
    public final void setStockCode(String stock) {
        stockCode = stock;
        market = null;
        secuId = null;
    }
    /**
     * Unlike setStockCode, this keeps the position's market and security id, so checkStockCode can
     * pass them to the presenter; position must be non-null.
     */
    public void applyOrderInfo(Position position) {
        stockCode = position.stockCode;
        market = position.market;
        secuId = position.secuid;
    }

    /* 生命周期事件 */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (InteractionListener) context;
        } catch (ClassCastException e) {
            // The rethrown message names the context that lacks the interface.
            throw new ClassCastException(context.toString() + " must implement TradeOrderFragment.InteractionListener");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The bundle is non-null here because TradeBaseFragment.onCreate, called above, throws
        // when there are no arguments.
        stockCode = bundle.getString("StockCode");
        market = bundle.getString("Market");
        secuId = bundle.getString("SecuId");
        // Values from getArguments() are defaults; saved instance state, when present, replaces all three.
        if (savedInstanceState != null) {
            stockCode = savedInstanceState.getString("StockCode");
            market = savedInstanceState.getString("Market");
            secuId = savedInstanceState.getString("SecuId");
        }

        dialogHelper = new DialogManager();
    }
    /**
     * True only for a positive whole number that fits in a long: "10" passes, while "0", "-3",
     * "1.5" and values above Long.MAX_VALUE fail the sign check or the parse.
     */
    protected boolean hasValidInput() {
        if (amountEdit.getText().length() > 0) {
            try {
                return Long.parseLong(amountEdit.getText().toString()) > 0;
            } catch (NumberFormatException ex) {
                // ignore exception here
            }
        }
        return false;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only codeEdit is handled; the amount input shares this listener but is ignored.
        if (v == codeEdit) {
            if (hasFocus) {
                if (stockCode != null) {
                    textWatchEnabled = false;
                    codeEdit.setText(stockCode);
                }
                // While focused, input is capped at getCodeLength() characters and the watcher is
                // re-enabled only after the bare code is restored.
                codeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(presenter.getCodeLength()) });
                textWatchEnabled = true;
                return;
            }
            // The watcher is turned off before the filter is removed and "name code" is shown.
            // That text can be longer than the code length, so it is neither cut by the filter nor
            // taken as a new code.
            textWatchEnabled = false;
            codeEdit.setFilters(new InputFilter[0]);
            if (stockCode != null && stockName != null) {
                codeEdit.setText(stockName + " " + stockCode);
            }
        }
    }
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // These keys match the ones onCreate reads back.
        outState.putString("StockCode", stockCode);
        outState.putString("Market", market);
        outState.putString("SecuId", secuId);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The initial code is set before the watcher is added, so restoring it does not trigger
        // checkStockCode.
        codeEdit.setText(stockCode);
        codeEdit.addTextChangedListener(codeWatcher);
        codeEdit.setOnFocusChangeListener(this);
        if (searchLink != null) {
            searchLink.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(View v) {
                    if (listener != null) {
                        listener.onStockSearchRequested();
                    }
                }
            });
        }
        amountEdit.getInputEdit().setOnFocusChangeListener(this);
        amountEdit.getInputEdit().addTextChangedListener(amountWatcher);
        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View v) {
                presenter.onConfirmed();
            }
        });
    }

    /* 各种界面响应函数 */

    protected abstract void placeOrder();

    // 重置交易界面
    @Override
    public void resetForm() {
        // Clears only the name and the amount; stockCode, market and secuId stay, and resetInputs
        // clears those as well.
        stockName = null;
        if (nameView != null) {
            nameView.setText(null);
        }
        amountEdit.clear();
    }

    protected final boolean checkStockCode() {
        // When checkCode returns true, open dialog fragments are dismissed, the old name and
        // amount are cleared and a progress view is shown. The codeWatcher caller ignores the
        // returned value.
        final boolean checked = presenter.checkCode(stockCode, market, secuId);
        if (checked) {
            for (Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment)fragment).dismiss();
                }
            }
            resetForm();
            dialogHelper.showProgressInFragment(this, null, 0);
        }
        return checked;
    }

    // 根据交易界面输入内容更新按钮的可用状态
    protected final void updateSubmitState() {
        // Enabled only when the code length equals getCodeLength() exactly and hasValidInput()
        // holds. If getCodeLength() is 6, "60000" with amount "10" stays disabled.
        submitButton.setEnabled(stockCode != null && stockCode.length() == presenter.getCodeLength() && hasValidInput());
    }

    @Override public void onQuoteInit(EnumMap<StockField,Object> info) {
        // NAME must hold a String or the cast throws. While the field has focus, the name is only
        // stored; onFocusChange shows "name code" on the next blur.
        stockName = (String) info.get(StockField.NAME);
        if (!codeEdit.hasFocus() && stockCode != null && stockName != null) {
            codeEdit.setText(stockName + " " + stockCode);
        }
    }
}
