/*
 * Lists existing contracts fetched by JzlExistContractRequest in a RepurchaseListAdapter, and asks
 * the base class to refresh on resume. Tapping a row passes its fields to the host activity with a
 * request to navigate to the RepurchaseDetail page.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import cn.com.ralvilix.jzl.JzlExistContractRequest;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

public final class RepurchaseFragment extends BaseNestedFragment implements BaseNestedAdapter.OnRowsChangedListener {

    private NavigationListener listener;

    @Override
    protected AbstractDateRangeHandler createPresenter() {
        return new JzlExistContractRequest(this);
    }

    @Override
    protected BaseNestedAdapter createAdapter() {
        RepurchaseListAdapter adapter = new RepurchaseListAdapter();
        adapter.setListener(this);

        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jzl_repurchase_fragment;
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return true;
    }

    @Override
    public void onRowsChanged(ArrayList<QueryField> rows) {
        Bundle data = new Bundle();
        data.putSerializable("data", rows);

        listener.navigate(Page.RepurchaseDetail, data);
    }

    /**
     * The host activity must implement NavigationListener; otherwise attaching throws a
     * ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (NavigationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement JzlInteractionListener");
        }
    }
}
