/*
 * A form for repaying owed stock directly from shares held, driven by RepayStockDirectlyPresenter,
 * which is created in onCreate. A max-amount reply arrives through onCalcResult, which shows the
 * quantity still owed and the maximum that can be repaid, plus any error text. placeOrder shows a
 * progress dialog and hands the typed quantity to the presenter. The presenter then calls back
 * showSubmitted, showError or showConfirmDialog. A KeyboardAttacher links the code and quantity
 * fields; it is built in onViewCreated and released in onDestroy.
 */
package cn.com.ralvilix.trade.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.CodeListener;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeType;
import cn.com.ralvilix.trade.TradeOrderFragment;
import cn.com.ralvilix.trade2.ResponseField;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

import java.util.EnumMap;

/**
 * Repays owed stock directly with shares held. amountEdit holds the share quantity.
 */
public final class RepayStockDirectlyFragment extends TradeOrderFragment<RepayStockContract.Presenter>
        implements View.OnFocusChangeListener, ConfirmDialog.ConfirmListener,
        MessageDialogFragment.ConfirmListener, CodeListener, RepayStockContract.View {

    /**
     * Shows MAX_AMOUNT with a 股 suffix; resetForm empties it.
     */
    private TextView maxSellView;
    /**
     * Hidden when the view is built; it is shown by showError or by a non-empty ERROR_INFO, and
     * hidden again by a calc result without one.
     */
    private TextView errorView;
    /**
     * Re-created with each view and released before replacement and in onDestroy.
     */
    private KeyboardAttacher keyboard;

    @Override
    public final void showError(String error) {
        // Closes the progress dialog that placeOrder opened before showing the message inline.
        dialogHelper.dismissProgress();
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showConfirmDialog(String secuid) {
        final Context context = getContext();
        // label and value are paired by index: holder account, code, name, and the quantity read
        // from amountEdit.
        String[] label = new String[]{
                context.getString(R.string.stockHolder),
                context.getString(R.string.stockCode),
                context.getString(R.string.stockName),
                context.getString(R.string.orderAmount),
        };
        String[] value = new String[]{
                secuid, stockCode, stockName, amountEdit.getText().toString()
        };
        String prompt = context.getString(R.string.repayStockDirectlyConfirm);
        String title = context.getString(R.string.repayStockDirectly);
        // Request code 1 for the confirmation choice; the submitted alert below uses 2.
        dialogHelper.showChoice(prompt, label, value, title, this, 1);
    }

    @Override
    public final void showSubmitted(String serialNo) {
        dialogHelper.dismissProgress();
        dialogHelper.showAlertMessageWithCode(null, "委托申请已提交，序号为" + serialNo + "。", this, 2);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new RepayStockDirectlyPresenter(this, loginType);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.trade_credit_repay_stock_directly_fragment, container, false);
        codeEdit = root.findViewById(R.id.stockCode);
        nameView = root.findViewById(R.id.stockExInfo);
        searchLink = root.findViewById(R.id.stocksLink);
        amountEdit = root.findViewById(R.id.orderAmount);
        maxSellView = root.findViewById(R.id.maxCanSellTv);
        errorView = root.findViewById(R.id.maxAmountErrorTv);
        // Stays hidden until an error or calc result sets its state.
        errorView.setVisibility(View.GONE);
        submitButton = root.findViewById(R.id.order);
        return root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        keyboard.release();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // These steps run only while this login type has an account.
        if (isLoggedIn()) {
            checkStockCode();
            updateSubmitState();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the view is re-created, the previous attacher is released first so only one stays
        // attached.
        if (keyboard != null) {
            keyboard.release();
        }
        keyboard = new KeyboardAttacher(getActivity());
        // The code field uses the stock-code keypad and the quantity field uses the volume keypad;
        // each attach call also names the other field.
        keyboard.attach(getActivity(), this.codeEdit, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, this.amountEdit.getInputEdit(), true);
        keyboard.attach(getActivity(), this.amountEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_VOLUME, this.codeEdit, null, true);
        submitButton.setText(TradeType.XQHQ.label);
    }

    @Override
    protected final void placeOrder() {
        // The order here is the repayment. The progress is dismissed by showError,
        // showSubmitted or onCalcResult.
        dialogHelper.showProgressInFragment(this, getString(R.string.sendingOrder), 3);
        presenter.submit(amountEdit.getText().toString());
    }

    @Override
    public final void resetForm() {
        super.resetForm();
        maxSellView.setText(null);
    }

    @Override
    public final void onCalcResult(EnumMap<ResponseField, String> map) {
        dialogHelper.dismissProgress();
        // A non-empty ERROR_INFO is shown; a null or empty one clears and hides the error line.
        if (map.get(ResponseField.ERROR_INFO) != null && map.get(ResponseField.ERROR_INFO).length() > 0) {
            errorView.setText(map.get(ResponseField.ERROR_INFO));
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setText("");
            errorView.setVisibility(View.GONE);
        }
        // STOCK_REMAIN fills the name line as the quantity owed, and focus moves to the quantity
        // input ready for entry.
        nameView.setText(map.get(ResponseField.STOCK_REMAIN) + "股");
        maxSellView.setText(map.get(ResponseField.MAX_AMOUNT) + "股");
        amountEdit.getInputEdit().requestFocus();
    }

    @Override
    public final void onQuoteInit(EnumMap<StockField, Object> map) {
        super.onQuoteInit(map);
        // A lot size is taken only when LOTSIZE is an Integer; any other value or absence falls
        // back to 100, and the chosen lot becomes the quantity field's step size.
        if (map.get(StockField.LOTSIZE) instanceof Integer) {
            orderMode = (int) map.get(StockField.LOTSIZE);
        } else {
            orderMode = 100;
        }
        amountEdit.setStepSize(orderMode);
    }
}
