/*
 * Shows the TA list in a nested query screen and forwards row changes to the host. onAttach takes
 * the host as a BaseNestedAdapter.OnRowsChangedListener. createAdapter and createPresenter lazily
 * create a single TaListAdapter and FundTaListQuery. onViewCreated hands the listener to the
 * adapter.
 */
package cn.com.ralvilix.trade.fund2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.fund.order.FundTaListQuery;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

/**
 * 机构列表
 */
public final class TaSelectFragment extends BaseNestedFragment {

    private BaseNestedAdapter.OnRowsChangedListener listener;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnRowsChangedListener; if it does not, attaching throws a
            // ClassCastException.
            listener = (BaseNestedAdapter.OnRowsChangedListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AbsFlexibleFieldQueryAdapter.OnClickItemListener");
        }

    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // adapter must already be set at this point, as createAdapter does. The listener comes
        // from onAttach.
        adapter.setListener(listener);
    }

    @Override
    protected final BaseNestedAdapter createAdapter() {
        // Created lazily, so repeated calls return the same adapter and keep the listener set in
        // onViewCreated.
        if (adapter == null) {
            adapter = new TaListAdapter();
        }
        return adapter;
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        if (presenter == null) {
            presenter = new FundTaListQuery(this);
        }
        return presenter;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.openfund_ta_fragment;
    }

}
