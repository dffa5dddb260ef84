/*
 * Abstract base for fund list screens that fixes the layout, requires the hosting context to be a
 * rows-changed listener, and requires a FundCompany argument before creation completes. The
 * adapter is built lazily as a FundListAdapter and, once the view exists, is handed the listener
 * captured at attach time, so onAttach must run before onViewCreated.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.fund.order.FundCompany;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

/**
 * 基金列表base fragment
 */

public abstract class FundListFragment extends BaseNestedFragment {

    @Override
    protected final int getLayoutId() {
        return R.layout.openfund_fundlist_fragment;
    }

    protected FundCompany fundCompany;
    protected BaseNestedAdapter.OnRowsChangedListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails for a host that is not a rows-changed listener; the rethrown
            // exception adds the context's text to the message.
            listener = (BaseNestedAdapter.OnRowsChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AbsFlexibleFieldQueryAdapter.OnClickItemListener");
        }
    }

    /**
     * A FundCompany stored under "taInfo" is required. If getArguments() is null or has no such entry,
     * creation throws a RuntimeException.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fundCompany = (FundCompany) getArguments().getSerializable("taInfo");
        }
        if (fundCompany == null) {
            throw new RuntimeException("没有传递基金公司代码参数");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter.setListener(listener);
    }

    @Override
    protected final BaseNestedAdapter createAdapter() {
        // Reuses an existing adapter, so repeated calls return the same instance.
        if (adapter == null) {
            adapter = new FundListAdapter();
        }
        return adapter;
    }

}
