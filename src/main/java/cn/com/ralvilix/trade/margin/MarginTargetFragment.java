/*
 * Margin target list screen: selects list type 0, inflates the margin column header into the
 * listHeader stub, and fills rows through MarginRateAdapter.
 */
package cn.com.ralvilix.trade.margin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import cn.com.ralvilix.trade.R;

public class MarginTargetFragment extends BaseTargetListFragment {
    public MarginTargetFragment() {
        // Must be set here, because BaseTargetListFragment.onCreate hands listType to the
        // presenter.
        listType = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        assert view != null;
        ViewStub headerStub = (ViewStub) view.findViewById(R.id.listHeader);
        // The layout must be chosen before inflate() replaces the stub.
        headerStub.setLayoutResource(R.layout.trade_credit_target_margin_header);
        headerStub.inflate();
        return view;
    }

    @Override
    protected StockListAdapter createAdapter() {
        return new MarginRateAdapter();
    }
}
