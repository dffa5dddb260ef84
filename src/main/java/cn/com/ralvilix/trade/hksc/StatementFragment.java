/*
 * Date-range statement list: HkscStatementListQuery loads rows into StatementAdapter, and taps on
 * a row go to the host. The host is cast to OnRowsChangedListener in onAttach and passed to the
 * adapter in onViewCreated. The lifecycle runs attach first, so the listener is set by then.
 */
package cn.com.ralvilix.trade.hksc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.f.l.hkstock.HkscStatementListQuery;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

public final class StatementFragment extends BaseNestedFragment {

    private BaseNestedAdapter.OnRowsChangedListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // If the cast fails, a ClassCastException is thrown with the host's string form in the
        // message.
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
        // Created lazily and cached, so setListener in onViewCreated targets the adapter this
        // method returned earlier.
        if (adapter == null) {
            adapter = new StatementAdapter();
        }
        return adapter;
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        if (presenter == null) {
            presenter = new HkscStatementListQuery(this);
        }
        return presenter;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.trade_hksc_statement_fragment;
    }
}
