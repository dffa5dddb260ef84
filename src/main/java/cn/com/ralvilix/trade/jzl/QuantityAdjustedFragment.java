/*
 * Lists existing contracts fetched by JzlExistContractRequest in a QuantityAdjustedAdapter, and
 * tells the base class to refresh on resume. Tapping a row sends its fields to the host activity
 * with a request to navigate to the QuantityAdjustedDetail page.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;

import cn.com.ralvilix.jzl.JzlExistContractRequest;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

import java.util.ArrayList;

public final class QuantityAdjustedFragment extends BaseNestedFragment implements BaseNestedAdapter.OnRowsChangedListener {
    private NavigationListener listener;

    @Override
    protected AbstractDateRangeHandler createPresenter() {
        return new JzlExistContractRequest(this);
    }

    @Override
    protected BaseNestedAdapter createAdapter() {
        QuantityAdjustedAdapter adapter = new QuantityAdjustedAdapter();
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jzl_quantity_adjusted_fragment;
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return true;
    }

    /**
     * Packs the tapped row's fields as a Serializable list under the Bundle key "data" for the
     * QuantityAdjustedDetail navigation.
     */
    @Override
    public void onRowsChanged(ArrayList<QueryField> rows) {
        Bundle data = new Bundle();
        data.putSerializable("data", rows);
        listener.navigate(Page.QuantityAdjustedDetail, data);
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
