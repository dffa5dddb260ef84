/*
 * Landscape detail fragment whose summary panel is a LandPankouView wrapping a BasicPankouView, so
 * the eleven basic fields appear inside it.
 */
package cn.com.ralvilix.hq.detail.land;

import android.content.Context;
import android.view.View;

public final class StockPankouLandFragment extends LandDetailFragment {
    
    @Override
    protected View createPankouView(Context context) {
        LandPankouView pankouView = new LandPankouView(context);
        BasicPankouView mView = new BasicPankouView(context);
        pankouView.setPankouView(mView);
        return pankouView;
    }
}
