/*
 * Shows unsettled rows in a nested list driven by a date-range handler, filling in the layout,
 * adapter and presenter that BaseNestedFragment asks for. The adapter and presenter are created on
 * the first call and reused. After the base view setup, the adapter gets the host activity as its
 * row listener, so a tapped row reaches the host.
 */
package cn.com.ralvilix.trade.hksc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.f.l.hkstock.NonSettlementListRequest;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

/**
 * 港股通未交收详细
 */

public final class NonSettlementFragment extends BaseNestedFragment {

    /**
     * The host activity, cast in onAttach; a host that does not implement OnRowsChangedListener
     * fails there with ClassCastException.
     */
    private BaseNestedAdapter.OnRowsChangedListener rowsChangedListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            rowsChangedListener = (BaseNestedAdapter.OnRowsChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NonSettlementListAdapter.OnClickItemListener");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_hksc_nonsettlement_fragment;
    }

    @Override
    protected BaseNestedAdapter createAdapter() {
        if (adapter == null) {
            adapter = new NonSettlementListAdapter();
        }
        return adapter;
    }

    @Override
    protected AbstractDateRangeHandler createPresenter() {
        if (presenter == null) {
            presenter = new NonSettlementListRequest(this);
        }
        return presenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so row taps go to the host activity.
        adapter.setListener(rowsChangedListener);
    }
}
