/*
 * Landscape detail fragment whose summary panel is a SimpleHqView, replacing the base class's
 * panel.
 */
package cn.com.ralvilix.hq.detail.land;

import android.content.Context;
import android.view.View;

public final class IndexLandFragment extends LandDetailFragment {
    @Override
    protected View createPankouView(Context context) {
        return new SimpleHqView(context);
    }
}
