/*
 * Wires the day-order summary page to a DayOrderSummaryAdapter for rows and a GatherQuery
 * presenter for requests, asking for 10 rows per page.
 */
package cn.com.ralvilix.trade.query;

import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.GatherQuery;

/**
 * 当日委托汇总
 */

public final class DayOrderSummaryFragment extends BaseMapFragment {

    @Override
    protected final int getPageCount() {
        return 10;
    }

    @Override
    protected final BaseListAdapter createAdapter() {
        // Reuses an adapter already held in the inherited field, so repeated calls return one
        // instance.
        return adapter == null ? new DayOrderSummaryAdapter() : adapter;
    }

    @Override
    final protected AbstractDateQueryHandler createPresenter() {
        return presenter == null ? new GatherQuery(this) : presenter;
    }

}
