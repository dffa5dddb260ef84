/*
 * Redeem screen for the lof merge flow, built on AbstractLofMergeFragment with a LimitSellOrder
 * model. It binds the redeem limit hint, the search link and a two-field soft keyboard, and
 * requires a positive amount before submitting. After the base onCalcResult, it writes the fund
 * name and code into the code field. The confirm and submitted dialogs use the code, name and
 * amount that the form holds.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order.LimitSellOrder;
import cn.com.ralvilix.trade.order.StockOrderBase;
import cn.com.ralvilix.trade.format.NumberParser;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

import java.util.EnumMap;

public final class RedeemFragment extends AbstractLofMergeFragment {
  private TextView leftHint;

  @Override
  protected final int getLayoutId() {
    return R.layout.lof_redeem_fragment;
  }

  @Override
  protected final StockOrderBase createModel() {
    return new LimitSellOrder();
  }

  @Override
  protected final void bindDetail(final EnumMap<ResponseField, String> data) {
    // The limit is appended only for a non-empty MAX_AMOUNT; for example, "5000" gives the redeem
    // limit label, a space, then 5000.
    String tmp = data.get(ResponseField.MAX_AMOUNT);
    if (tmp != null && tmp.length() > 0)
      leftHint.setText(getString(R.string.redeemLimit) + " "
              + tmp);
  }

  @Override
  protected final void resetDisplay() {
    leftHint.setText(getString(R.string.redeemLimit));
  }

  @Override
  protected final void initViews(final View v) {
    // searchLink is an inherited field that this layout supplies, unlike purchase and subscribe.
    searchLink = v.findViewById(R.id.stocksLink);
    leftHint = v.findViewById(R.id.maxHintL);

  }

  @Override
  public final void setStockInfo(final String code, final String name) {
    // nothing to do now
  }

  @Override
  public final void showConfirmDialog(final String accountName) {
    super.showConfirmDialog(accountName);
    final Context ctx = getContext();
    final String[] items = {ctx.getString(R.string.stockHolder),
            ctx.getString(R.string.fundCode),
            ctx.getString(R.string.fundName),
            ctx.getString(R.string.redeemLot)};
    final String[] values = {accountName, stockCode, stockName,
            amountEdit.getText().toString()};
    final String title = ctx.getString(R.string.confirmRedeem);
    final String cfmText = ctx.getString(R.string.redeemConfirm);
    dialogHelper.showChoice(title, items, values, cfmText, this, 1);

  }

  @Override
  public final void showSubmitted(final String commitNo) {
    dialogHelper.dismissProgress();
    dialogHelper.showAlertMessageWithCode(null,
            getString(R.string.redeemCommitTip) + commitNo + "。", this, 2);

  }

  @Override
  public final boolean hasValidInput() {
    String amount = amountEdit.getText().toString();
    // The amount field holds the redeem lot count, which must be non-empty and a positive number.
    return amount.length() > 0 && NumberParser.isPositiveFloat(amount);
  }

  @Override
  public final void onCalcResult(final EnumMap<ResponseField, String> data) {
    super.onCalcResult(data);
    stockName = data.get(ResponseField.STOCK_NAME);
    // The field is rewritten only while it lacks focus, so text being edited is kept; both name
    // and code must be present.
    if (!codeEdit.hasFocus() && stockCode != null && stockName != null) {
      codeEdit.setText(stockName + " " + stockCode);
    }
    amountEdit.requestFocus();
  }

  @Override
  public final String getInputValue() {
    // No value is supplied here, while purchase and subscribe return one.
    return null;
  }

  @Override
  public final void initKeyboard() {
    // A new attacher is created on each call and replaces any earlier one held in softKeyboard.
    softKeyboard = new KeyboardAttacher(getActivity());
    // The code field gets a stock code keypad and the amount field a price keypad; each is linked
    // to the other field.
    softKeyboard.attach(getActivity(), codeEdit,
            KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, amountEdit
                    .getInputEdit(), true);
    softKeyboard.attach(getActivity(), amountEdit.getInputEdit(),
            KeyboardType.KEYBOARD_TYPE_PRICE, codeEdit, null, true);
  }
}
