/*
 * Order query list with a page count of ten. createAdapter and createPresenter return the existing
 * adapter or presenter when it is already set, and otherwise create an EntrustOrderAdapter or an
 * OrderQuery.
 */
package cn.com.ralvilix.trade.query;

import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.OrderQuery;

public final class EntrustQueryFragment extends BaseMapFragment {
    @Override
    protected final int getPageCount() {
        return 10;
    }

    @Override
    protected final BaseListAdapter createAdapter() {
        return adapter == null ? new EntrustOrderAdapter() : adapter;
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return presenter == null ? new OrderQuery(EntrustQueryFragment.this) : presenter;
    }
}
