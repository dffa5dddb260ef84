/*
 * Date-range list of portfolio cost records: HkscPortfolioCostRequest supplies rows and
 * PortfolioCostAdapter displays them, with row taps reported to the host. The host is captured in
 * onAttach and given to the adapter in onViewCreated, which the fragment lifecycle runs after
 * attachment.
 */
package cn.com.ralvilix.trade.hksc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.f.l.hkstock.HkscPortfolioCostRequest;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

public final class PortfolioCostFragment extends BaseNestedFragment {
    private BaseNestedAdapter.OnRowsChangedListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement OnRowsChangedListener makes attaching throw a
        // ClassCastException naming the host.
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
        // Kept in the field, so setListener in onViewCreated reaches this same instance.
        if (adapter == null) {
            adapter = new PortfolioCostAdapter();
        }
        return adapter;
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        // Created once and kept, so later calls reuse the same request object.
        if (presenter == null) {
            presenter = new HkscPortfolioCostRequest(this);
        }
        return presenter;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.trade_hksc_portfoliocostlist_fragment;
    }
}
