/*
 * Order screen for a short sale on credit. It adds margin-rate, available-quantity and
 * maximum-sellable labels to the shared order form in BaseOrderFragment. Each time the fragment
 * resumes, it looks up the CREDIT_SELL tip from TipManager and shows any tip it finds through
 * showNotice in tipsText. The calculation and max-amount callbacks overwrite the hint labels after
 * the base class has handled the same data.
 */
package cn.com.ralvilix.trade.margin;

import cn.com.ralvilix.trade.R;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.f.l.contract.CreditMaxAmountA;
import cn.com.ralvilix.trade.order3.BaseTradeRequest;
import cn.com.ralvilix.trade.BaseOrderFragment;

import java.util.EnumMap;

public final class CreditSellFragment extends BaseOrderFragment implements NoticeContract.NoticeListener {

    public CreditSellFragment() {
        super(1, true);
    }

    @Override
    protected int getTitleResId() {
        return R.string.rqSell;
    }

    @Override
    protected BaseTradeRequest createPresenter() {
        return new CreditMaxAmountA(true);
    }

    private NoticePresenter noticePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here because onResume dereferences noticePresenter, and onCreate always runs before
        // onResume.
        noticePresenter = new NoticePresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null tip means nothing is shown, and tipsText keeps whatever visibility it had before.
        TipInfo tip = TipManager.getTip(TipKey.CREDIT_SELL);
        if (tip != null) {
            noticePresenter.listener.showNotice(tip);
        }
    }

    @Override
    public void showNotice(TipInfo tip) {
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(tip.content);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        submitButton.setText(R.string.rqSell);
        searchLink.setText("融券标的");
    }

    @Override
    public void onCalcResult(EnumMap<ResponseField, String> data) {
        super.onCalcResult(data);
        // Both values come straight from the response map. An absent field prints as "null"
        // because of string concatenation.
        nameView.setText("融券保证金比例 " + data.get(ResponseField.MARGIN_RATE) +
                "\n可用数量 " + data.get(ResponseField.STOCK_AVL));
        // Left hint shows the available credit; right hint shows the maximum sellable amount from
        // the same response.
        maxHintLeft.setText(getContext().getString(R.string.creditAvl) + " " + data.get(ResponseField.CREDIT_AVL));
        maxHintRight.setText(getContext().getString(R.string.maxCanSell) + " " + data.get(ResponseField.MAX_AMOUNT));
    }

    @Override
    public void showMaxAmount(String maxAmount) {
        super.showMaxAmount(maxAmount);
        // The queried maximum sellable amount is shown after the label.
        maxHintRight.setText(getContext().getString(R.string.maxCanSell) + " " + maxAmount);
    }

    @Override
    public void showMaxAmountError(String message) {
        super.showMaxAmountError(message);
        // After a failed max-amount query, the maximum sellable amount reads 0 rather than a stale
        // value.
        maxHintRight.setText(getContext().getString(R.string.maxCanSell) + " 0");
    }
}
