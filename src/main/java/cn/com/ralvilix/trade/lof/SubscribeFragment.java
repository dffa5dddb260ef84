/*
 * Subscribe screen for the lof merge flow, built on AbstractLofMergeFragment with a
 * ConditionalSellOrder model. It shows available cash, the subscribe limit, a risk tip and a risk
 * layout. After the base onCalcResult, it fills the risk layout and remembers the stock name. Each
 * resume asks the presenter to refresh, and resetForm also clears the risk layout.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order.ConditionalSellOrder;
import cn.com.ralvilix.trade.order.StockOrderBase;
import cn.com.ralvilix.trade.widget.RiskSdxLayout;

import java.util.EnumMap;

public final class SubscribeFragment extends AbstractLofMergeFragment {
  private RiskSdxLayout riskLayout;
  private TextView leftHint;
  private TextView rightHint;
  private TextView tipText;

  @Override
  protected final int getLayoutId() {
    return R.layout.lof_subscribe_fragment;
  }

  @Override
  protected final StockOrderBase createModel() {
    return new ConditionalSellOrder();
  }

  @Override
  protected final void bindDetail(final EnumMap<ResponseField, String> data) {
    String amt = data.get(ResponseField.AVAILABLE_MONEY);
    // Hints change only for non-empty server values; resetDisplay restores the bare labels.
    if (amt != null && amt.length() > 0)
      this.leftHint.setText(getString(R.string.cashAvailable) + " "
              + amt);
    amt = data.get(ResponseField.MAX_AMOUNT);
    if (amt != null && amt.length() > 0)
      this.rightHint.setText(getString(R.string.subscribeLimit)
              + " " + amt);
  }

  @Override
  protected final void resetDisplay() {
    leftHint.setText(getString(R.string.cashAvailable));
    rightHint.setText(getString(R.string.subscribeLimit));
  }

  @Override
  protected final void initViews(final View v) {
    leftHint = v.findViewById(R.id.maxHintL);
    rightHint = v.findViewById(R.id.maxHintR);
    tipText = v.findViewById(R.id.tipText);
    // Tip and risk views start hidden until a tip or risk data arrives.
    tipText.setVisibility(View.GONE);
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
    final Context ctx = getContext();
    final String[] items = {
            ctx.getString(R.string.stockHolder),
            ctx.getString(R.string.fundCode),
            ctx.getString(R.string.fundName),
            ctx.getString(R.string.subscribeLot)};
    // values line up with items by index; the last one is the typed amount.
    final String[] values = {accountName, stockCode, stockName,
            amountEdit.getText().toString()};
    final String title = ctx.getString(R.string.confirmSubscribe);
    final String cfmText = ctx.getString(R.string.subscribeConfirm);
    // Code 1 marks the confirmation and code 2 the submitted alert, and both report to this
    // fragment.
    dialogHelper.showChoice(title, items, values, cfmText, this, 1);

  }

  @Override
  public final void showRiskTip(final String tip) {
    // Before initViews, tipText is null and the tip is dropped; an empty tip leaves the view as it
    // is.
    if (tip != null && tip.length() > 0 && tipText != null) {
      tipText.setVisibility(View.VISIBLE);
      tipText.setText(tip);
    }
  }

  @Override
  public final void showSubmitted(final String commitNo) {
    dialogHelper.dismissProgress();
    dialogHelper.showAlertMessageWithCode(null,
            getString(R.string.subscribeCommitTip) + commitNo + "。", this,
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
    // Runs on every resume, including the first, so the data is reloaded whenever the screen
    // returns.
    presenter.onRefreshRequested();
  }

  @Override
  public final void onCalcResult(final EnumMap<ResponseField, String> data) {
    super.onCalcResult(data);
    riskLayout.setRiskFromMap(data);

    stockName = data.get(ResponseField.STOCK_NAME);
    amountEdit.requestFocus();
  }

  @Override
  public final String getInputValue() {
    // Purchase returns "2" here, while redeem and split return null.
    return "1";
  }

}
