/*
 * Order-history screen for the share-transfer section, pairing an EntrustOrderAdapter for the rows
 * with an OrderHistoryQuery that reports back to this fragment.
 */
package cn.com.ralvilix.trade.sharetransfer;

import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.sharetransfer.OrderHistoryQuery;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;
import cn.com.ralvilix.trade.query.EntrustOrderAdapter;

public final class PrestockFragment extends BaseMapFragment {

    @Override
    protected BaseListAdapter createAdapter() {
        return new EntrustOrderAdapter();
    }

    @Override
    protected AbstractDateQueryHandler createPresenter() {
        return new OrderHistoryQuery(this);
    }
}
