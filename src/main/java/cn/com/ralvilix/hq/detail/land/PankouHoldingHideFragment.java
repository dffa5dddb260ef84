/*
 * Landscape detail fragment that hides the holding section once its view exists; pankouView must
 * be a LandPankouView.
 */
package cn.com.ralvilix.hq.detail.land;

import android.os.Bundle;
import android.view.View;

public final class PankouHoldingHideFragment extends LandDetailFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((LandPankouView) pankouView).setHoldingVisible(false);
    }
}
