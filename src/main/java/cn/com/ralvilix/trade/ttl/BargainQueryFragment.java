package cn.com.ralvilix.trade.ttl;

import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.orderquery.BargainOrderQuery;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

/**
 * Trade query list: BargainOrderQuery loads the rows and BargainQueryAdapter renders them.
 */
public final class BargainQueryFragment extends BaseMapFragment {

    @Override
    protected BaseListAdapter createAdapter() {
        return new BargainQueryAdapter();
    }

    @Override
    protected AbstractDateQueryHandler createPresenter() {
        return new BargainOrderQuery(this);
    }
}
