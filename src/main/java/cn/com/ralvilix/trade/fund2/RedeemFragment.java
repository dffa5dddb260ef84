/*
 * Redemption order form built on BaseOpenFundFragment. bindViews fills a two-entry type spinner,
 * onFundInfo adds the available amount to the hint, and refreshView resets both. submitOrder shows
 * a confirmation of four label/value pairs with code 1, and showToast turns a message into an
 * alert with code 2, each passing this fragment as the callback. buildOrderInfo gathers the form
 * values for FundRedeemOrder.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ralvilix.fund.order.FundInfo;
import cn.com.ralvilix.fund.order.FundDetailInfo;
import cn.com.ralvilix.fund.order.FundRedeemOrder;
import cn.com.ralvilix.fund.order.FundResponseHandler;

/**
 * 赎回
 */
public final class RedeemFragment extends BaseOpenFundFragment {

    private TextView fundHintView;
    private Spinner orderTypeSpinner;

    /**
     * Indexed by spinner position: entry 0 of the list built in bindViews maps to "0" and entry 1
     * to "1", so both arrays must keep the same order and length.
     */
    private static final String[] redeemTypeCodes = new String[] { "0", "1" };

    @Override
    public final void onFundInfo(FundDetailInfo info) {
        super.onFundInfo(info);
        // Only a non-empty available value changes the hint; otherwise it keeps its current text.
        // With available "500" it reads the label, a space, then 500.
        if (info.available != null && info.available.length() > 0) {
            fundHintView.setText(getString(R.string.openfund_redeemAvlLot) + " "
                    + info.available);
        }
    }


    @Override
    public final void showToast(String message) {
        progressHelper.dismissProgress();
        // 给一个固定的赎回描述
        progressHelper.showAlertMessageWithCode(null,
                getString(R.string.redeemCommitTip) + message + "。",
                this, 2);
    }

    @Override
    protected final int getLayoutRes() {
        return R.layout.openfund_redeem_fragment;
    }

    @Override
    protected final void bindViews(View rootView) {
        fundHintView = rootView.findViewById(R.id.fundHintL);
        orderTypeSpinner = rootView.findViewById(R.id.orderTypeSp);
        // 模拟资源
        final String[] types = new String[] { "巨额取消", "巨额顺延" };
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderTypeSpinner.setAdapter(adapter);
    }

    @Override
    protected final void onLinkClicked() {
        linkListener.onDialogCancel();
    }

    @Override
    protected final FundResponseHandler createRequester() {
        return new FundRedeemOrder();
    }

    @Override
    protected final String getAccountCode() {
        return null;
    }

    @Override
    public final FundInfo buildOrderInfo() {
        final FundInfo info = new FundInfo();
        info.fundCode = fundCode;
        info.taCode = taCode;
        info.bankAccount = orderAmountEdit.getText().toString();
        // With an ArrayAdapter the item id equals the position, so choosing the second entry
        // yields id 1 and code "1".
        info.amount = redeemTypeCodes[(int)orderTypeSpinner.getSelectedItemId()];
        return info;
    }

    @Override
    public final void submitOrder() {
        final Context context = getContext();
        // content and infos are read in parallel: the label at each index describes the value at
        // the same index, so a new row needs an entry in both.
        final String[] content = new String[] {
                context.getString(R.string.fundCode),
                context.getString(R.string.fundName),
                context.getString(R.string.redeemLot),
                context.getString(R.string.openfund_redeemType),
        };
        final String[] infos = new String[] {
                fundCode, fundName, orderAmountEdit.getText().toString(),
                (String)orderTypeSpinner.getSelectedItem(),
        };
        final String msg = context.getString(R.string.confirmRedeem);
        final String okStr = context.getString(R.string.redeemConfirm);
        progressHelper.showChoice(msg, content, infos, okStr, this, 1);
    }

    @Override
    public final void refreshView() {
        // Shows the bare label without an amount until onFundInfo supplies one, and returns the
        // spinner to its first entry.
        fundHintView.setText(getString(R.string.openfund_redeemAvlLot));
        orderTypeSpinner.setSelection(0);
    }

}
