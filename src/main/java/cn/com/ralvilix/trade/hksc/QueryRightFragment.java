/*
 * Date-range rights query screen: HkscRightQuery supplies the rows and QueryRightAdapter shows
 * them. Taps on a row reach the host through the listener captured in onAttach and handed to the
 * adapter in onViewCreated, which runs later in the lifecycle.
 */
package cn.com.ralvilix.trade.hksc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.f.l.hkstock.HkscRightQuery;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

public final class QueryRightFragment extends BaseNestedFragment{
    private BaseNestedAdapter.OnRowsChangedListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that isn't an OnRowsChangedListener throws a ClassCastException with
        // the host's string form.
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
        // Kept in the field, so setListener in onViewCreated reaches this instance.
        if (adapter == null) {
            adapter = new QueryRightAdapter();
        }
        return adapter;
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        // Built on the first call only; after that the same query object is returned.
        if (presenter == null) {
            presenter = new HkscRightQuery(this);
        }
        return presenter;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.trade_hksc_queryright_fragment;
    }
}
