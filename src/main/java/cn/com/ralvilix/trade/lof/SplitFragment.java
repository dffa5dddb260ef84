/*
 * Split screen for the lof merge flow, built on AbstractLofMergeFragment with a RedeemRetryOrder
 * model. Besides the split limit, it can show two related stocks and a ratio between them, and
 * each row stays hidden until the server sends both parts. setStockInfo feeds a picked code back
 * into the form and runs the code check again. onCalcResult lets a non-empty STOCK_CODE from the
 * server replace the current code before the code field is redrawn.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order.RedeemRetryOrder;
import cn.com.ralvilix.trade.order.StockOrderBase;

import java.util.EnumMap;

public final class SplitFragment extends AbstractLofMergeFragment {
  private TextView stock1Text;
  private TextView stock2Text;
  private TextView rateText;
  private TextView leftHint;
  private View stockLayout;
  private View rateLayout;

  @Override
  protected final int getLayoutId() {
    return R.layout.lof_split_fragment;
  }

  @Override
  protected final StockOrderBase createModel() {
    return new RedeemRetryOrder();
  }

  @Override
  protected final void bindDetail(final EnumMap<ResponseField, String> data) {
    // These locals shadow the inherited stockCode and stockName fields, so reusing them below for
    // ratios and the limit leaves the fields untouched.
    String stockCode = data.get(ResponseField.STOCK_CODE_1);
    String stockName = data.get(ResponseField.STOCK_NAME_1);
    if (stockCode != null && stockCode.length() > 0 && stockName != null
            && stockName.length() > 0) {
      // Either stock pair alone is enough to show the shared stock row.
      stockLayout.setVisibility(View.VISIBLE);
      stock1Text.setText(stockCode + " " + stockName);
    }
    stockCode = data.get(ResponseField.STOCK_CODE_2);
    stockName = data.get(ResponseField.STOCK_NAME_2);
    if (stockCode != null && stockCode.length() > 0 && stockName != null
            && stockName.length() > 0) {
      stockLayout.setVisibility(View.VISIBLE);
      stock2Text.setText(stockCode + " " + stockName);
    }
    stockCode = data.get(ResponseField.RATIO_1);
    stockName = data.get(ResponseField.RATIO_2);
    if (stockCode != null && stockCode.length() > 0 && stockName != null
            && stockName.length() > 0) {
      rateLayout.setVisibility(View.VISIBLE);
      // Both parts must be non-empty; RATIO_1 "1" and RATIO_2 "2" give the rate label followed by
      // 1 : 2.
      rateText.setText(getString(R.string.rate) + " "
              + stockCode + " : " + stockName);
    }
    stockCode = data.get(ResponseField.MAX_AMOUNT);
    if (stockCode != null && stockCode.length() > 0)
      leftHint.setText(getString(R.string.splitLimit) + " "
              + stockCode);
  }

  @Override
  protected final void resetDisplay() {
    // Both optional rows are hidden again, so an earlier fund's rows don't linger.
    stockLayout.setVisibility(View.GONE);
    rateLayout.setVisibility(View.GONE);

    leftHint.setText(getString(R.string.splitLimit));
  }

  @Override
  protected final void initViews(final View v) {
    searchLink = v.findViewById(R.id.stocksLink);
    leftHint = v.findViewById(R.id.maxHintL);

    stockLayout = v.findViewById(R.id.stockLL);
    rateLayout = v.findViewById(R.id.rateLL);
    stockLayout.setVisibility(View.GONE);
    rateLayout.setVisibility(View.GONE);

    stock1Text = v.findViewById(R.id.stock1Tv);
    stock2Text = v.findViewById(R.id.stock2Tv);
    rateText = v.findViewById(R.id.rateTv);
  }

  @Override
  public final void setStockInfo(final String code, final String stockName) {
    dialogHelper.dismissProgress();
    stockCode = code;
    secuId = stockName;

    // textWatchEnabled is cleared before codeEdit is written, and checkStockCode is then called
    // directly for the new code.
    textWatchEnabled = false;
    codeEdit.setText(stockCode);
    checkStockCode();
  }

  @Override
  public final void showConfirmDialog(final String accountName) {
    super.showConfirmDialog(accountName);
    final Context ctx = getContext();
    final String[] items = {ctx.getString(R.string.stockHolder),
            ctx.getString(R.string.fundCode),
            ctx.getString(R.string.fundName),
            ctx.getString(R.string.splitLot)};
    final String[] values = {accountName, stockCode, stockName,
            amountEdit.getText().toString()};
    final String title = ctx.getString(R.string.confirmSplit);
    final String cfmText = ctx.getString(R.string.splitConfirm);
    dialogHelper.showChoice(title, items, values, cfmText, this, 1);

  }

  @Override
  public final void showSubmitted(final String commitNo) {
    dialogHelper.dismissProgress();
    dialogHelper.showAlertMessageWithCode(null,
            getString(R.string.splitCommitTip) + commitNo + "。", this, 2);
  }

  @Override
  public final void onCalcResult(final EnumMap<ResponseField, String> data) {
    super.onCalcResult(data);
    stockName = data.get(ResponseField.STOCK_NAME);
    String tmp = data.get(ResponseField.STOCK_CODE);
    // A differing non-empty server code replaces the current one; an empty code keeps what the
    // user entered.
    if (tmp != null && tmp.length() > 0 && !tmp.equals(stockCode)) {
      stockCode = tmp;
    }
    // The field is rewritten only while it lacks focus, so the user's typing is kept.
    if (!codeEdit.hasFocus() && stockCode != null && stockName != null) {
      codeEdit.setText(stockName + " " + stockCode);
    }

    amountEdit.requestFocus();
  }

  @Override
  public final String getInputValue() {
    return null;
  }

}
