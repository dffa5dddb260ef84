/*
 * Paged list of day trade matches: the base map fragment gets its rows from a new BargainQuery
 * bound to this fragment and shows them through a DayMatchAdapter.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.f.l.hkstock.BargainQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

public final class DayMatchPager extends BaseMapFragment {
    @Override
    protected final int getPageCount() {
        return 10;
    }

    @Override
    protected final BaseListAdapter createAdapter() {
        return new DayMatchAdapter();
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new BargainQuery(this);
    }
}
