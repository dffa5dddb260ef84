/*
 * Order form for a financed buy, built on `BaseOrderFragment` with `CreditMaxAmountA` as its
 * request presenter. After a calculation it writes the margin ratio into the name line, and the
 * available credit and the maximum buy quantity into the two hints. Max-amount results and errors
 * rewrite the right hint. On every resume it shows the `CREDIT_BUY` tip, if there is one, in the
 * tips text through its `NoticePresenter`.
 */
package cn.com.ralvilix.trade.margin;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.f.l.contract.CreditMaxAmountA;
import cn.com.ralvilix.trade.BaseOrderFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.order3.BaseTradeRequest;
import cn.com.ralvilix.trade2.ResponseField;

import java.util.EnumMap;

public final class CreditBuyFragment extends BaseOrderFragment implements NoticeContract.NoticeListener {
    private NoticePresenter noticePresenter;

    public CreditBuyFragment() {
        super(0, true);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitButton.setText(R.string.rzBuy);
        searchLink.setText("融资标的");
    }

    @Override
    protected final BaseTradeRequest createPresenter() {
        return new CreditMaxAmountA(true);
    }

    @Override
    protected final int getTitleResId() {
        return R.string.rzBuy;
    }

    @Override
    public final void onCalcResult(EnumMap<ResponseField, String> res) {
        super.onCalcResult(res);
        // A field missing from `res` is concatenated as the text "null".
        nameView.setText("融资保证金比例 " + res.get(ResponseField.MARGIN_RATE));
        maxHintLeft.setText(getContext().getString(R.string.creditFundAvl) + " " + res.get(ResponseField.CREDIT_AVL));
        // `showMaxAmount` and `showMaxAmountError` also write this hint; whichever runs last is
        // what is shown.
        maxHintRight.setText(getContext().getString(R.string.maxCanBuy) + " " + res.get(ResponseField.MAX_AMOUNT));
    }

    @Override
    public final void showNotice(TipInfo tipInfo) {
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(tipInfo.content);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before `onResume` calls through it.
        noticePresenter = new NoticePresenter(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        TipInfo tipInfo = TipManager.getTip(TipKey.CREDIT_BUY);
        if (tipInfo != null) {
            noticePresenter.listener.showNotice(tipInfo);
        }
    }

    @Override
    public final void showMaxAmount(String maxAmount) {
        // The base handling runs first, then the right hint is rewritten with the label.
        super.showMaxAmount(maxAmount);
        // The queried maximum buy quantity is shown in the right hint.
        maxHintRight.setText(getContext().getString(R.string.maxCanBuy) + " " + maxAmount);
    }

    @Override
    public final void showMaxAmountError(String text) {
        // The base handling runs first, then the right hint is forced to zero.
        super.showMaxAmountError(text);
        // A failed max-amount query shows a maximum of 0 until the next result arrives.
        maxHintRight.setText(getContext().getString(R.string.maxCanBuy) + " " + "0");
    }
}
