/*
 * Order query screen driven by BaseMapFragment, building a new OrderQueryAdapter and
 * JzlOrderListRequest on each call. No layout id is set here.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.jzl.JzlOrderListRequest;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

public final class OrderQueryFragment extends BaseMapFragment {

    @Override
    protected final BaseListAdapter createAdapter() {
        return new OrderQueryAdapter();
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new JzlOrderListRequest(this);
    }
}
