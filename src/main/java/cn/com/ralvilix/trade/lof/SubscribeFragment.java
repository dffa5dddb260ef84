package cn.com.ralvilix.trade.lof;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order.ConditionalSellOrder;
import cn.com.ralvilix.trade.order.StockOrderBase;
import cn.com.ralvilix.trade.TradeResources;
import cn.com.ralvilix.trade.widget.RiskSdxLayout;

import java.util.EnumMap;

/**
 * LOF subscribe form backed by a conditional sell order model.
 */
public final class SubscribeFragment extends AbstractLofMergeFragment {
  private RiskSdxLayout riskLayout;
  private TextView leftHint;
  private TextView rightHint;
  private TextView tipText;

  @Override
  protected final int getLayoutId() {
    return TradeResources.LayoutRes.lof_subscribe_fragment;
  }

  @Override
  protected final StockOrderBase createModel() {
    return new ConditionalSellOrder();
  }

  @Override
  protected final void bindDetail(final EnumMap<ResponseField, String> data) {
    String amt = data.get(ResponseField.AVAILABLE_MONEY);
    if (amt != null && amt.length() > 0)
      this.leftHint.setText(getString(TradeResources.ResStrings.cashAvailable) + " "
              + amt);
    amt = data.get(ResponseField.MAX_AMOUNT);
    if (amt != null && amt.length() > 0)
      this.rightHint.setText(getString(TradeResources.ResStrings.subscribeLimit)
              + " " + amt);
  }

  @Override
  protected final void resetDisplay() {
    leftHint.setText(getString(TradeResources.ResStrings.cashAvailable));
    rightHint.setText(getString(TradeResources.ResStrings.subscribeLimit));
  }

  @Override
  protected final void initViews(final View v) {
    leftHint = v.findViewById(TradeResources.IdRes.maxHintL);
    rightHint = v.findViewById(TradeResources.IdRes.maxHintR);
    tipText = v.findViewById(TradeResources.IdRes.tipText);
    tipText.setVisibility(View.GONE);
    riskLayout = v.findViewById(TradeResources.IdRes.riskSdxLL);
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
            ctx.getString(TradeResources.ResStrings.stockHolder),
            ctx.getString(TradeResources.ResStrings.fundCode),
            ctx.getString(TradeResources.ResStrings.fundName),
            ctx.getString(TradeResources.ResStrings.subscribeLot)};
    final String[] values = {accountName, stockCode, stockName,
            priceEdit.getText().toString()};
    final String title = ctx.getString(TradeResources.ResStrings.confirmSubscribe);
    final String cfmText = ctx.getString(TradeResources.ResStrings.subscribeConfirm);
    dialogHelper.showChoice(title, items, values, cfmText, this, 1);

  }

  @Override
  public final void showRiskTip(final String tip) {
    // Ignored until initViews has set tipText, and for empty tips.
    if (tip != null && tip.length() > 0 && tipText != null) {
      tipText.setVisibility(View.VISIBLE);
      tipText.setText(tip);
    }
  }

  @Override
  public final void showSubmitted(final String commitNo) {
    dialogHelper.dismissProgress();
    dialogHelper.showAlertMessageWithCode(null,
            getString(TradeResources.ResStrings.subscribeCommitTip) + commitNo + "。", this,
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
    // Refreshes on every resume so cash and limits are current.
    presenter.refresh();
  }

  @Override
  public final void onCalcResult(final EnumMap<ResponseField, String> data) {
    // The base class handles the common fields first; risk data is applied after it.
    super.onCalcResult(data);
    riskLayout.setRiskFromMap(data);

    stockName = data.get(ResponseField.STOCK_NAME);
    priceEdit.requestFocus();
  }

  @Override
  public final String getInputValue() {
    // Fixed value "1" for subscribe; purchase returns "2".
    return "1";
  }

}
