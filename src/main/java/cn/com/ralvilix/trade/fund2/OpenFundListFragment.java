/*
 * Shows the subscription fund list as a nested query page and passes row clicks to the host
 * activity. The adapter and query are each created once and reused on later calls.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.fund.order.FundSubscribeListQuery;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

/**
 * 认购列表页
 */
public final class OpenFundListFragment extends BaseNestedFragment {
    private BaseNestedAdapter.OnRowsChangedListener clickListener;

    @Override
    protected final int getLayoutId() {
        return R.layout.openfund_subscribelist_fragment;
    }

    @Override
    protected final BaseNestedAdapter createAdapter() {
        if (null == adapter) {
            adapter = new OpenFundSubscribeAdapter();
        }
        return adapter;
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        if (null == presenter) {
            presenter = new FundSubscribeListQuery(this);
        }
        return presenter;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the row listener, and a failed cast is rethrown with a
            // message.
            clickListener = (BaseNestedAdapter.OnRowsChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AbsFlexibleFieldQueryAdapter.OnClickItemListener");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is handed to the adapter after the base view setup, so row clicks reach the
        // host.
        adapter.setListener(clickListener);
    }
}
