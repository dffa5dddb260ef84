/*
 * Binds the debt query screen to the shared map-list fragment by supplying DebtQueryAdapter to
 * display rows and a DebtQuery built on this fragment to run the query.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.f.l.hkstock.DebtQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

/**
 * 港股通负债查询fragment
 *
 */
public final class DebtQueryFragment extends BaseMapFragment {
    @Override
    protected final BaseListAdapter createAdapter() {
        return new DebtQueryAdapter();
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new DebtQuery(this);
    }
}
