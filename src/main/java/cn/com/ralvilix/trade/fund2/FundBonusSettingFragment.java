/*
 * Reuses the open-fund order screen to change a fund's dividend method. bindViews hides the amount
 * row and fills a spinner with two choices. submitOrder shows a confirm dialog (id 1) with the
 * code, name and chosen option. buildOrderInfo turns the selection into a FundInfo holding the
 * fund code, TA code and dividend code, sent through a FundPurchaseHandler. showToast reports the
 * server reply in an alert with id 2.
 */
package cn.com.ralvilix.trade.fund2;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.com.ralvilix.fund.order.FundInfo;
import cn.com.ralvilix.fund.order.FundDetailInfo;
import cn.com.ralvilix.fund.order.FundPurchaseHandler;
import cn.com.ralvilix.fund.order.FundResponseHandler;
import cn.com.ralvilix.trade.R;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

public final class FundBonusSettingFragment extends BaseOpenFundFragment {

    /**
     * Indexed by spinner position, so its order must match the labels in bindViews: position 0
     * (reinvest dividends) maps to "0" and position 1 (cash dividends) maps to "1".
     */
    private static final String[] bonusTypeCodes = new String[] {"0", "1"};

    private Spinner orderTypeSpinner;

    @Override
    protected final void bindViews(final View view) {
        ((LinearLayout) view.findViewById(R.id.amountLL)).setVisibility(View.GONE);
        orderTypeSpinner = (Spinner) view.findViewById(R.id.orderTypeSp);

        // The two labels are "reinvest dividends" and "cash dividends". Their order decides which
        // code buildOrderInfo picks.
        final ArrayAdapter spinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new String[]{"红利转投资", "现金分红"});
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderTypeSpinner.setAdapter(spinnerAdapter);
    }

    @Override
    protected final FundResponseHandler createRequester() {
        return new FundPurchaseHandler();
    }

    @Override
    protected final int getLayoutRes() {
        return R.layout.openfund_bonussetting_fragment;
    }

    @Override
    protected final void initKeyboard() {
        keyboard = new KeyboardAttacher(getActivity());
        // Attaches the numeric stock-code keyboard to the fund code input only, since this screen
        // has no amount to type.
        keyboard.attach(getActivity(), fundCodeInput, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, null, true);
    }

    @Override
    protected final boolean isAmountValid() {
        // 无金额
        return true;
    }

    @Override
    protected final void onLinkClicked() {
        linkListener.onDialogCancel();
    }

    @Override
    public final void clearInput() {
        super.clearInput();
        // Returns the spinner to the first option so that a cleared form matches a freshly built
        // one.
        orderTypeSpinner.setSelection(0);
    }

    @Override
    public final FundInfo buildOrderInfo() {
        FundInfo fundInfo = new FundInfo();
        fundInfo.fundCode = fundCode;
        fundInfo.taCode = taCode;
        // ArrayAdapter uses the position as the item id. Selecting the second label therefore
        // gives id 1, and dividendMethod becomes "1".
        fundInfo.dividendMethod = bonusTypeCodes[(int) orderTypeSpinner.getSelectedItemId()];
        return fundInfo;
    }

    @Override
    public final void onFundInfo(final FundDetailInfo fundInfo) {
        super.onFundInfo(fundInfo);

        // Re-evaluates the submit button after the base class has handled the loaded fund details.
        updateSubmitButton();
    }

    @Override
    public final void refreshView() {
    }

    @Override
    public final void submitOrder() {
        final Context context = getContext();

        final String[] keys = new String[]{context.getString(R.string.fundCode),
                context.getString(R.string.fundName),
                context.getString(R.string.openfund_bonusSettingType)};
        final String[] values = new String[]{
                fundCode,
                fundName,
                (String) orderTypeSpinner.getSelectedItem()};
        progressHelper.showChoice(context.getString(R.string.openfund_bonusSettingConfirm), keys, values,
                context.getString(R.string.openfund_orderConfirm), this, 1);
    }

    @Override
    public final void showToast(String message) {
        progressHelper.dismissProgress();
        // Builds the alert from the commit tip, then the server message, then a full stop. For
        // example, the tip plus "ok" gives tip + "ok" + "。".
        progressHelper.showAlertMessageWithCode(null,
                getString(R.string.openfund_bonusSettingCommitTip) + message + "。",
                this, 2);
    }

    @Override
    protected final String getAccountCode() {
        return null;
    }
}
