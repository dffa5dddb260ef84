/*
 * Builds an order list page by giving the base map fragment a page count of 10, an
 * OrderListAdapter for rows and an OrderHistoryQuery that loads them.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.f.l.hkstock.OrderHistoryQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

public final class OrderPagerFragment extends BaseMapFragment {
    @Override
    protected final int getPageCount() {
        return 10;
    }

    @Override
    protected final BaseListAdapter createAdapter() {
        return new OrderListAdapter();
    }

    /**
     * The query receives this fragment so that it can report results back to it.
     */
    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new OrderHistoryQuery(this);
    }
}
