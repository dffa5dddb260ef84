/*
 * Drives the form for moving collateral between accounts; transfer in and transfer out share it
 * and differ only in `bsFlag`. `onCreate` builds a `CollateralTransferPresenter` from the login
 * type and `bsFlag`, so a subclass must set `bsFlag` in its constructor. The presenter calls back
 * into this view. `onCalcResult` fills in the maximum transferable amount and the position
 * selector. `showConfirmDialog` builds the confirmation, and `placeOrder` shows progress and
 * passes the typed amount back to the presenter. `showSubmitted` and `showError` end that
 * progress.
 */
package cn.com.ralvilix.trade.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.TradeOrderFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.widget.PositionSelector;
import cn.com.ralvilix.widget.PlusMinusEdit;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

import java.util.EnumMap;

public abstract class CollateralTransferFragment extends TradeOrderFragment<ContractDialogs.ContractDialogListener>
        implements ContractDialogs.ContractDialogCallback, PositionSelector.OnPositionSelectListener {
    protected TextView tipsView;
    /**
     * A value of 0 selects the transfer-in title and button label in `showConfirmDialog`; any
     * other value selects the transfer-out ones. It is read in `onCreate`, so it must already be
     * set by then.
     */
    protected int bsFlag;

    private TextView maxAmountErrorView;
    private TextView maxCanTransView;
    private PositionSelector positionSelector;

    /**
     * Created in `onViewCreated` and released in `onDestroy`, which calls `release` without a null
     * check and so expects `onViewCreated` to have run first.
     */
    private KeyboardAttacher softKeyboard;

    @Override
    public final void showError(final String msg) {
        // Progress is dismissed first, and the message goes to the inline error view under the
        // maximum amount rather than to a dialog.
        dialogHelper.dismissProgress();
        maxAmountErrorView.setText(msg);
        maxAmountErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showSubmitted(final String orderNo) {
        dialogHelper.dismissProgress();
        // The trailing 2 is a request code reported to this fragment as callback; the confirmation
        // choice uses 1 and the sending progress uses 3.
        dialogHelper.showAlertMessageWithCode(null, "委托申请已提交，序号为" + orderNo + "。", this, 2);
    }

    @Override
    public final void showConfirmDialog(final String secuId) {
        final Context context = getContext();
        // `keys` and `values` are parallel arrays, so entry i of one labels entry i of the other
        // and both must keep the same order.
        final String[] keys = new String[]{
                context.getString(R.string.stockHolder),
                context.getString(R.string.stockCode),
                context.getString(R.string.stockName),
                context.getString(R.string.orderAmount),
        };
        final String[] values = new String[]{
                secuId,
                stockCode,
                stockName,
                amountEdit.getText().toString(),
        };
        String title;
        String yesLabel;
        if (0 == bsFlag) {
            title = context.getString(R.string.collateralTransferIn) +
                    context.getString(R.string.confirm);
            yesLabel = context.getString(R.string.confirmTransferIn);
        } else {
            title = context.getString(R.string.collateralTransferOut) +
                    context.getString(R.string.confirm);
            yesLabel = context.getString(R.string.confirmTransferOut);
        }
        dialogHelper.showChoice(title,
                keys, values,
                yesLabel,
                CollateralTransferFragment.this, 1);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        // `codeEdit`, `nameView`, `searchLink`, `amountEdit` and `submitButton` are inherited
        // fields that the base class and subclasses use after this inflation.
        final View root = inflater.inflate(R.layout.trade_credit_collateral_transfer_fragment, container, false);
        codeEdit = (EditText) root.findViewById(R.id.stockCode);
        nameView = (TextView) root.findViewById(R.id.stockExInfo);
        searchLink = (TextView) root.findViewById(R.id.stocksLink);

        amountEdit = (PlusMinusEdit) root.findViewById(R.id.orderAmount);

        maxCanTransView = (TextView) root.findViewById(R.id.maxCanTrans);
        maxAmountErrorView = (TextView) root.findViewById(R.id.maxAmountErrorTv);
        // The error and tips views start hidden and become visible only when `showError`,
        // `onCalcResult` or a subclass gives them text.
        maxAmountErrorView.setVisibility(View.GONE);
        positionSelector = (PositionSelector) root.findViewById(R.id.positionSelector);
        positionSelector.setOnPositionSelectListener(this);
        tipsView = (TextView) root.findViewById(R.id.tips);
        tipsView.setVisibility(View.GONE);
        submitButton = (Button) root.findViewById(R.id.order);
        return root;
    }

    @Override
    public final void onPositionSelected(long i) {
        // The quantity chosen in the selector replaces whatever amount was typed.
        amountEdit.setText(String.valueOf(i));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass constructor runs before `onCreate`, so `bsFlag` already holds 0 or 1 when it
        // is passed here.
        presenter = new CollateralTransferPresenter(this, loginType, bsFlag);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        softKeyboard.release();
    }

    @Override
    protected final void placeOrder() {
        // Request code 3 tags this progress; it is dismissed in `showSubmitted`, `showError` or
        // `onCalcResult`.
        dialogHelper.showProgressInFragment(this, getString(R.string.sendingOrder),
                3);
        // Only the raw amount text is passed; the presenter adds the holder id and the session key
        // before submitting.
        presenter.onDialogMessage(amountEdit.getText().toString());
    }

    @Override
    public final void onQuoteInit(final EnumMap<StockField, Object> stockInfo) {
        super.onQuoteInit(stockInfo);
        // An `Integer` lot size from the quote is used as is; any other value falls back to 100.
        // For example, `LOTSIZE` 200 gives a step of 200, and a missing or non-`Integer` value
        // gives 100.
        orderMode = stockInfo.get(StockField.LOTSIZE) instanceof Integer ?
                (int) stockInfo.get(StockField.LOTSIZE) : 100;
        // The plus and minus buttons move the amount by one lot.
        amountEdit.setStepSize(orderMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only while this login type has an account.
        if (isLoggedIn()) {
            checkStockCode();
            updateSubmitState();
        }
    }

    @Override
    public final void resetForm() {
        super.resetForm();
        // On top of the base reset, this clears the maximum amount text and the quick-pick
        // quantities.
        maxCanTransView.setText(null);
        positionSelector.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // `onViewCreated` can run again for the same fragment when its view is recreated, so any
        // earlier attacher is released before a new one is made.
        if (softKeyboard != null) {
            softKeyboard.release();
        }
        softKeyboard = new KeyboardAttacher(getActivity());
        // The two `attach` calls name each other's field in mirrored argument positions, which
        // links the code input and the amount input.
        softKeyboard.attach(getActivity(), codeEdit, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, amountEdit.getInputEdit(), true);
        softKeyboard.attach(getActivity(), amountEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_VOLUME, codeEdit, null, true);
    }

    @Override
    public void onCalcResult(EnumMap<ResponseField, String> res) {
        dialogHelper.dismissProgress();
        // A non-empty `ERROR_INFO` is shown inline; a null or empty one clears and hides the error
        // view.
        if (res.get(ResponseField.ERROR_INFO) != null && res.get(ResponseField.ERROR_INFO).length() > 0) {
            maxAmountErrorView.setText(res.get(ResponseField.ERROR_INFO));
            maxAmountErrorView.setVisibility(View.VISIBLE);
        } else {
            maxAmountErrorView.setText("");
            maxAmountErrorView.setVisibility(View.GONE);
        }
        // `MAX_AMOUNT` is shown even when an error is present. It is also given, together with the
        // lot size, to the selector, which offers quantities back through `onPositionSelected`.
        maxCanTransView.setText(res.get(ResponseField.MAX_AMOUNT));
        positionSelector.computeAmounts(res.get(ResponseField.MAX_AMOUNT), orderMode, false);
        // Focus moves to the amount input once the code lookup has answered.
        amountEdit.getInputEdit().requestFocus();
    }
}
