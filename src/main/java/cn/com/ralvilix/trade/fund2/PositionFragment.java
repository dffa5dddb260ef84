/*
 * Fund position list screen. The host activity, which must implement OnRowsChangedListener, is
 * captured in onAttach and passed to the adapter once the view exists. Adapter and presenter are
 * created lazily and reused, PositionAdapter for rows and FundPositionQuery for loading, so row
 * clicks go straight to the host.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.fund.order.FundPositionQuery;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

public class PositionFragment extends BaseNestedFragment{
    private BaseNestedAdapter.OnRowsChangedListener listener;

    /**
     * A host that does not implement the listener interface fails here with ClassCastException.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (BaseNestedAdapter.OnRowsChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AbsFlexibleFieldQueryAdapter.OnClickItemListener");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so that the adapter, created through createAdapter, is expected to
        // exist before the listener is attached.
        adapter.setListener(listener);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.openfund_position_fragment;
    }

    @Override
    protected final BaseNestedAdapter createAdapter() {
        // Created once; later calls return the same adapter, so the listener set in onViewCreated
        // is kept.
        if(adapter == null){
            adapter = new PositionAdapter();
        }
        return adapter;
    }

    @Override
    protected AbstractDateRangeHandler createPresenter() {
        if(presenter == null){
            presenter = new FundPositionQuery(this);
        }
        return presenter;
    }
}
