/*
 * Date-range list of delivery orders: HkDeliverOrderQuery fetches rows, DeliverOrderAdapter shows
 * them, and row taps go to the hosting context. onAttach captures that host as the row listener,
 * and onViewCreated, which the fragment lifecycle calls later, hands it to the adapter.
 */
package cn.com.ralvilix.trade.hksc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.f.l.hkstock.HkDeliverOrderQuery;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

public final class DeliverOrderFragment extends BaseNestedFragment {

    private BaseNestedAdapter.OnRowsChangedListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnRowsChangedListener; otherwise attaching fails with a
        // ClassCastException that carries the host's name.
        try {
            listener = (BaseNestedAdapter.OnRowsChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AbsFlexibleFieldQueryAdapter.OnClickItemListener");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter.setListener(listener);
    }

    @Override
    protected final BaseNestedAdapter createAdapter() {
        // Created lazily, so repeated calls return the same adapter, the one setListener targets.
        if (adapter == null) {
            adapter = new DeliverOrderAdapter();
        }
        return adapter;
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        if (presenter == null) {
            presenter = new HkDeliverOrderQuery(this);
        }
        return presenter;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.trade_hksc_deliverorder_fragment;
    }
}
