/*
 * Purchase screen for the lof merge flow: it gives AbstractLofMergeFragment the layout, a
 * ConditionalOrder model and the purchase-specific view binding. onCalcResult is handled here
 * without calling the base version. It picks money or lot units from UNIT_TYPE, sets orderMode,
 * fills the amount selector, risk layout, tips text and hints, and remembers the stock name. The
 * stored unitType also decides the amount label in the confirm dialog, and every resume asks the
 * presenter to refresh.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order.ConditionalOrder;
import cn.com.ralvilix.trade.order.StockOrderBase;
import cn.com.ralvilix.trade.widget.RiskSdxLayout;

import java.util.EnumMap;

public final class PurchaseFragment extends AbstractLofMergeFragment {
  private RiskSdxLayout riskLayout;
  private TextView leftHint;
  private TextView rightHint;
  private TextView tipText;
  private TextView unitText;

  /**
   * Last UNIT_TYPE seen by onCalcResult; while it is null, the dialog labels the amount as money.
   */
  private String unitType;

  @Override
  protected final int getLayoutId() {
    return R.layout.lof_purchase_fragment;
  }

  @Override
  protected final StockOrderBase createModel() {
    return new ConditionalOrder();
  }

  // fill in other details
  @Override
  protected final void bindDetail(final EnumMap<ResponseField, String> data) {
    // Each hint is overwritten only for a non-empty server value; otherwise the bare label from
    // resetDisplay stays.
    String amt = data.get(ResponseField.AVAILABLE_MONEY);
    if (amt != null && amt.length() > 0)
      leftHint.setText(getString(R.string.cashAvailable) + " " + amt);
    amt = data.get(ResponseField.MAX_AMOUNT);
    if (amt != null && amt.length() > 0)
      rightHint.setText(getString(R.string.purchaseLimit) + " "
              + amt);
  }

  @Override
  protected final void resetDisplay() {
    unitText.setText(getString(R.string.money));
    amountEdit.getInputEdit().setHint(getString(R.string.purchaseMoneyHint));
    leftHint.setText(getString(R.string.cashAvailable));
    rightHint.setText(getString(R.string.purchaseLimit));
  }

  @Override
  protected final void initViews(final View v) {
    leftHint = v.findViewById(R.id.maxHintL);
    rightHint = v.findViewById(R.id.maxHintR);

    tipText = v.findViewById(R.id.tipText);
    // Tip and risk views start hidden; showRiskTip reveals the tip once a message arrives.
    tipText.setVisibility(View.GONE);
    unitText = v.findViewById(R.id.unitText);
    riskLayout = v.findViewById(R.id.riskSdxLL);
    riskLayout.setVisibility(View.GONE);
  }

  @Override
  public final void setStockInfo(final String code, final String name) {
    // nothing to do now
  }

  @Override
  public final void showConfirmDialog(final String accountName) {
    super.showConfirmDialog(accountName);

    String purchaseTag = getString(R.string.purchaseMoney);
    if (unitType != null && unitType.equals("1")) {
      purchaseTag = getString(R.string.purchaseLot);
    }
    final Context ctx = getContext();
    // items and values pair by index: holder, fund code, fund name, then the typed amount.
    final String[] items = {ctx.getString(R.string.stockHolder),
            ctx.getString(R.string.fundCode),
            ctx.getString(R.string.fundName), purchaseTag};
    final String[] values = {accountName, stockCode, stockName,
            amountEdit.getText().toString()};
    final String title = ctx.getString(R.string.confirmPurchase);
    final String cfmText = ctx.getString(R.string.purchaseConfirm);
    // The confirmation carries code 1 and the submitted alert carries code 2, and both report back
    // to this fragment.
    dialogHelper.showChoice(title, items, values, cfmText, this, 1);

  }

  @Override
  public final void showRiskTip(final String msg) {
    // tipText is null before initViews, so an earlier tip is dropped; an empty tip leaves the view
    // as it is.
    if (msg != null && msg.length() > 0 && tipText != null) {
      tipText.setVisibility(View.VISIBLE);
      tipText.setText(msg);
    }
  }

  @Override
  public final void showSubmitted(final String commitNo) {
    dialogHelper.dismissProgress();
    dialogHelper.showAlertMessageWithCode(
            null,
            getString(R.string.purchaseCommitTip) + commitNo + "。", this,
            2);
  }

  @Override
  public final void resetForm() {
    super.resetForm();
    riskLayout.clearRisk();

  }

  @Override
  public final void onResume() {
    super.onResume();
    presenter.onRefreshRequested();
  }

  @Override
  public final void onCalcResult(final EnumMap<ResponseField, String> data) {
    dialogHelper.dismissProgress();
    // 单位类型 0-按金额 1-按份额
    unitType = data.get(ResponseField.UNIT_TYPE);
    // Lot mode: orderMode comes from the trimmed UNIT, so " 100 " gives 100. An unparsable value
    // gives 1, and an empty one keeps the previous orderMode.
    if (unitType != null && unitType.equals("1")) {
      final String value = data.get(ResponseField.UNIT);
      if (value != null && value.length() > 0) {
        try {
          orderMode = Integer.parseInt(value.trim());
        } catch (final Exception e) {
          orderMode = 1;
        }

      }
      unitText.setText(getString(R.string.lot));
      amountEdit.getInputEdit().setHint(
              getString(R.string.purchaseLotHint));
    } else {
      // Money mode always uses orderMode 1.
      orderMode = 1;
      unitText.setText(getString(R.string.money));
      amountEdit.getInputEdit().setHint(
              getString(R.string.purchaseMoneyHint));
    }
    String maxAmt = data.get(ResponseField.MAX_AMOUNT);
    if (maxAmt != null && maxAmt.length() > 0)
      positionSelector.computeAmounts(maxAmt, orderMode, true);

    riskLayout.setRiskFromMap(data);

    // ERROR_INFO goes to the inherited tipsText, not tipText; an absent value clears and hides it.
    String tipsContent = data.get(ResponseField.ERROR_INFO);
    if (tipsContent != null && tipsContent.length() > 0) {
      tipsText.setText(tipsContent);
      tipsText.setVisibility(View.VISIBLE);
    } else {
      tipsText.setText("");
      tipsText.setVisibility(View.GONE);
    }

    bindDetail(data);
    stockName = data.get(ResponseField.STOCK_NAME);
    amountEdit.requestFocus();
  }

  @Override
  public final String getInputValue() {
    return "2";
  }

}
