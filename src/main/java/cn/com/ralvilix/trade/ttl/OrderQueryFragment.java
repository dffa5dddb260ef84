/*
 * Order query list screen. BaseMapFragment handles loading and display, while this class supplies
 * OrderQueryAdapter for the rows and an OrderQuery presenter created with this fragment as its
 * callback.
 */
package cn.com.ralvilix.trade.ttl;

import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.orderquery.OrderQuery;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

public final class OrderQueryFragment extends BaseMapFragment {

    @Override
    protected final BaseListAdapter createAdapter() {
        return new OrderQueryAdapter();
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new OrderQuery(this);
    }

}
