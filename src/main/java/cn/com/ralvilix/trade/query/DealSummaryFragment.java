/*
 * Wires the deal summary page to a DealSummaryAdapter for rows and a BargainQuery presenter for
 * requests, asking for 10 rows per page.
 */
package cn.com.ralvilix.trade.query;

import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.BargainQuery;

/**
 * 成交汇总/历史成交汇总。
 */

public final class DealSummaryFragment extends BaseMapFragment {

    @Override
    protected final int getPageCount() {
        return 10;
    }

    @Override
    protected final BaseListAdapter createAdapter() {
        return adapter == null ? new DealSummaryAdapter() : adapter;
    }

    @Override
    final protected AbstractDateQueryHandler createPresenter() {
        return presenter == null ? new BargainQuery(this) : presenter;
    }

}
