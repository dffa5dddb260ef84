/*
 * Shows one order's details as a two-column list. It reads the descriptions and values from the
 * fragment arguments "field_desc" and "field_value", and hands both arrays to a DualListAdapter
 * once the view exists.
 */
package cn.com.ralvilix.trade.otc;

import cn.com.ralvilix.trade.R;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.widget.DualListAdapter;

public final class OtcOrderDetailFragment extends TradeBaseFragment {
    private String[] fieldDescs;
    private String[] fieldValues;
    private DualListAdapter adapter;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two arrays pair up by index, description i with value i, and are read once per
        // fragment creation.
        fieldDescs = getArguments().getStringArray("field_desc");
        fieldValues = getArguments().getStringArray("field_value");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.trade_otc_order_detail_fragment, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rclView);
        adapter = new DualListAdapter();
        recyclerView.setAdapter(adapter);
        // Data is set after the adapter is attached, so the list shows these pairs as soon as it
        // first lays out.
        adapter.setData(fieldDescs, fieldValues);
    }
}
