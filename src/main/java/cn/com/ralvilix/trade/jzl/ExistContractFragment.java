/*
 * Shows a nested list of existing contracts, loaded by a JzlExistContractRequest presenter and
 * drawn by a ProductQueryAdapter, and passes row taps to the host activity. onAttach captures the
 * host as the rows-changed listener and onViewCreated hands it to the adapter, so the host
 * reference is in place before the view is built, as the fragment lifecycle runs attach first.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.jzl.JzlExistContractRequest;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

public final class ExistContractFragment extends BaseNestedFragment {

    private BaseNestedAdapter.OnRowsChangedListener rowsChangedListener;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here at attach time with a
            // ClassCastException naming the host, not later on the first tap.
            rowsChangedListener = (BaseNestedAdapter.OnRowsChangedListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AbsFlexibleFieldQueryAdapter.OnClickItemListener");
        }
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter.setListener(rowsChangedListener);
    }

    @Override
    protected final BaseNestedAdapter createAdapter() {
        // Both factory methods reuse an instance that is already set, so repeated calls return the
        // same adapter and presenter.
        if (adapter == null) {
            adapter = new ProductQueryAdapter();
        }
        return adapter;
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        if (presenter == null) {
            presenter = new JzlExistContractRequest(this);
        }
        return presenter;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.jzl_existcontract_query_fragment;
    }
}
