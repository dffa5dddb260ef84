/*
 * Transfer-out variant of the collateral form. It sets `bsFlag` to 1 and relabels the search link
 * and the submit button. On every resume it looks up the `COLLATERAL_TRANSFER_OUT` tip and shows
 * its content in the tips view. The `NoticePresenter` only holds this fragment as its listener, so
 * the tip display goes back into this class's `showNotice`.
 */
package cn.com.ralvilix.trade.margin;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.trade.R;

public final class CollateralTransferOutFragment extends CollateralTransferFragment implements NoticeContract.NoticeListener {
    public CollateralTransferOutFragment() {
        bsFlag = 1;
    }

    /**
     * Created in `onCreate`, which `onResume` relies on.
     */
    private NoticePresenter noticePresenter;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchLink.setText("信用账户持仓");
        submitButton.setText(R.string.collateralTransOrder);
    }

    @Override
    public final void showNotice(TipInfo tipInfo) {
        // The base `onCreateView` hides the tips view; it becomes visible only once a tip arrives.
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(tipInfo.content);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noticePresenter = new NoticePresenter(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        TipInfo tipInfo = TipManager.getTip(TipKey.COLLATERAL_TRANSFER_OUT);
        // With no tip, the tips view stays as it was: hidden on a fresh view, or showing the
        // earlier text.
        if (tipInfo != null) {
            noticePresenter.listener.showNotice(tipInfo);
        }
    }
}
