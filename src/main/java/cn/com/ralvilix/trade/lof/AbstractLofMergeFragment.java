/*
 * Provides the shared screen for a fund merge order: it wires the code and amount inputs, a
 * position selector and a tips line, and hands user actions to a LofMergeController built in
 * onCreate with the model a subclass supplies. The controller calls back into the view methods
 * here, and onCalcResult fills the order unit, selectable amounts and error tip before passing the
 * response to the subclass's bindDetail. Lifecycle order matters: onAttach binds the hosting
 * context as the risk query callback, onCreateView sets the shared fields before initViews, and
 * onViewCreated attaches the soft keyboard to those fields. Subclasses supply the layout, model,
 * detail binding and display reset.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade.TradeOrderFragment;
import cn.com.ralvilix.trade.order.StockOrderBase;
import cn.com.ralvilix.trade.widget.PositionSelector;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade2.ResponseField;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

import java.util.EnumMap;

public abstract class AbstractLofMergeFragment extends TradeOrderFragment<MergeContract.MergePresenter> implements
        MergeContract.MergeView, PositionSelector.OnPositionSelectListener {

    /**
     * 查询结果中的错误提示
     */
    TextView tipsText;
    /**
     * 委托数量选择框
     */
    PositionSelector positionSelector;
    protected KeyboardAttacher softKeyboard;
    /**
     * Hosting context, cast in onAttach; checkRisk forwards every risk query to it.
     */
    private RiskQueryCallback riskListener;

    @Override
    public final void checkRisk(final LoginAccount accountInfo, final RiskCheckCallback presenter) {
        // The value sent with the risk query comes from the subclass's getInputValue, and the
        // result returns through the given callback rather than to this method.
        final String price = getInputValue();
        riskListener.queryRisk(accountInfo, price, stockCode, presenter);
    }

    @Override
    public final void showError(final com.net.task.ErrorCode errorCode) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getContext(), errorCode);
        // Each error path also clears the subclass's detail area, so results from an earlier query
        // don't stay on screen next to the error.
        resetDisplay();
    }

    @Override
    public final void showError(final String errMsg) {
        dialogHelper.dismissProgress();
        dialogHelper.showShortToast(getContext(), errMsg);
        resetDisplay();
    }

    @Override
    public void showConfirmDialog(final String secuId) {
        // Hides the custom keyboard before a subclass opens its confirm dialog, which is why
        // subclasses call super first.
        if (softKeyboard != null)
            softKeyboard.hideKeyboard();
    }

    @Override
    public void showRiskTip(final String content) {

    }

    @Override
    public final void onPositionSelected(final long amount) {
        // Writes the amount picked in the position selector into the amount field as plain digits,
        // e.g. 300 becomes "300".
        amountEdit.setText(String.valueOf(amount));
    }

    @Override
    public final void applyOrderInfo(final Position orderInfo) {
        super.applyOrderInfo(orderInfo);
        // After the base class applies the position, the code is checked again and the submit
        // button state is updated to match.
        checkStockCode();
        updateSubmitState();
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The hosting activity must implement RiskQueryCallback; otherwise attaching fails at
            // once with a ClassCastException naming the context.
            riskListener = (RiskQueryCallback) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement LocalFundRiskSuitablyCheckListener");
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter needs the model from createModel and the base class's loginType; the
        // controller registers itself as the model's listener.
        presenter = new LofMergeController(this, createModel(), loginType);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container, false);

        codeEdit = view.findViewById(R.id.stockCode);
        amountEdit = view.findViewById(R.id.orderAmount);
        tipsText = view.findViewById(R.id.tips);
        // Tips stay hidden until a query response carries an error message.
        tipsText.setVisibility(View.GONE);
        positionSelector = view.findViewById(R.id.positionSelector);
        positionSelector.setOnPositionSelectListener(this);
        submitButton = view.findViewById(R.id.order);

        // Runs after the shared fields are set, so subclasses can use codeEdit and amountEdit here.
        initViews(view);
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        softKeyboard.release();
    }

    protected abstract StockOrderBase createModel();

    protected abstract int getLayoutId();

    /**
     * 即view的初始化。
     *
     * @param view view。
     */
    protected abstract void initViews(final View view);

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        amountEdit.setPlusMinusVisible(false);
        // Needs codeEdit and amountEdit, which are only set in onCreateView.
        initKeyboard();
        updateSubmitState();
    }

    @Override
    protected final void placeOrder() {
        // Shows a progress dialog tagged 3 before sending; showError or showSubmitted dismisses it
        // when a result comes back.
        dialogHelper.showProgressInFragment(this, getString(R.string.sendingOrder), 3);
        // The amount text is the only argument; the controller adds the shareholder id and risk
        // result it stored from the last query and check.
        presenter.submitOrder(amountEdit.getText().toString());
    }

    @Override
    public void resetForm() {
        super.resetForm();
        resetDisplay();
        tipsText.setVisibility(View.GONE);
        // Clears the selectable amounts computed from the last query.
        positionSelector.clear();
    }

    @Override
    public void onCalcResult(final EnumMap<ResponseField, String> resultMap) {
        dialogHelper.dismissProgress();

        // UNIT sets orderMode, which computeAmounts uses below; a non-numeric unit such as "x"
        // falls back to 1, while a missing or empty unit keeps the previous mode.
        final String unit = resultMap.get(ResponseField.UNIT);
        if (unit != null && unit.length() > 0) {
            try {
                orderMode = Integer.parseInt(unit.trim());
            } catch (final Exception e) {
                orderMode = 1;
            }
        }

        final String maxAmount = resultMap.get(ResponseField.MAX_AMOUNT);
        if (maxAmount != null && maxAmount.length() > 0) {
            // Amounts are recomputed only when the response carries a max amount; otherwise the
            // selector keeps what it had.
            positionSelector.computeAmounts(maxAmount, orderMode, true);
        }

        final String errorInfo = resultMap.get(ResponseField.ERROR_INFO);
        if (errorInfo != null && errorInfo.length() > 0) {
            tipsText.setText(errorInfo);
            tipsText.setVisibility(View.VISIBLE);
        } else {
            tipsText.setText("");
            tipsText.setVisibility(View.GONE);
        }

        // The subclass binds its own fields last, after the unit, amounts and tip are set.
        bindDetail(resultMap);
    }

    protected abstract void resetDisplay();

    protected abstract void bindDetail(EnumMap<ResponseField, String> resultMap);

    protected void initKeyboard() {
        // Releases any earlier attacher so a recreated view doesn't leave a keyboard bound to the
        // old fields.
        if (softKeyboard != null)
            softKeyboard.release();
        softKeyboard = new KeyboardAttacher(getActivity());
        // Each input gets its own keyboard type, stock-code digits for the code field and volume
        // for the amount field, and each call names the other field.
        softKeyboard.attach(getActivity(), codeEdit, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, amountEdit.getInputEdit(), true);
        softKeyboard.attach(getActivity(), amountEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_VOLUME, codeEdit, null, true);
    }
}
