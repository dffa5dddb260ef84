/*
 * Hosts the e-contract status list on top of BaseNestedFragment, supplying its layout, an
 * EContractStatusAdapter and an EcontractStatusQuery presenter. The hosting activity must
 * implement OnRowsChangedListener. It is captured on attach and handed to the adapter once the
 * view exists, so row taps reach the activity.
 */
package cn.com.ralvilix.trade.business;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.f.l.agreement.EcontractStatusQuery;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

public final class EContractStatusFragment extends BaseNestedFragment {

    private BaseNestedAdapter.OnRowsChangedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (BaseNestedAdapter.OnRowsChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AbsFlexibleFieldQueryAdapter.OnClickItemListener");
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.business_econtractstatus_fragment;
    }

    /**
     * Created lazily and then reused, so repeated calls return the same adapter.
     */
    @Override
    protected BaseNestedAdapter createAdapter() {
        if (adapter == null) {
            adapter = new EContractStatusAdapter();
        }

        return adapter;
    }

    @Override
    protected AbstractDateRangeHandler createPresenter() {
        if (presenter == null) {
            presenter = new EcontractStatusQuery(this);
        }
        return presenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on adapter having been created during the base onViewCreated; this step only
        // attaches the activity listener.
        adapter.setListener(listener);
    }

    /**
     * Drops rows kept from an earlier start and gives the adapter null before super.onStart, so no
     * stale rows are shown.
     */
    @Override
    public void onStart() {
        if(dataRows != null){
            dataRows.clear();
        }
        dataRows = null;
        adapter.setData(dataRows);
        super.onStart();
    }
}
