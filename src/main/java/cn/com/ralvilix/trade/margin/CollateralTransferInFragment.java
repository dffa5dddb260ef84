/*
 * Transfer-in variant of the collateral form. It sets `bsFlag` to 0, relabels the search link and
 * the submit button, and writes the pledge conversion rate into the name line when the calculation
 * result carries one.
 */
package cn.com.ralvilix.trade.margin;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.R;

import java.util.EnumMap;

public final class CollateralTransferInFragment extends CollateralTransferFragment {
    public CollateralTransferInFragment() {
        // Set in the constructor so the value is in place when `onCreate` hands it to the
        // presenter.
        bsFlag = 0;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchLink.setText("普通账户持仓");
        submitButton.setText(R.string.collateralTransOrder);
    }

    @Override
    public final void onCalcResult(EnumMap<ResponseField, String> res) {
        super.onCalcResult(res);
        // When the rate is absent, the name view keeps its previous text.
        if (null != res.get(ResponseField.PLEDGR_RATE)) {
            nameView.setText("担保品折算率 " + res.get(ResponseField.PLEDGR_RATE));
        }
    }
}
