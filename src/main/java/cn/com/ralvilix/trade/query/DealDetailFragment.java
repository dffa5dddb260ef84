/*
 * Wires the deal detail page to a DealDetailAdapter for rows and a BargainDetailQuery presenter
 * for requests, asking for 10 rows per page.
 */
package cn.com.ralvilix.trade.query;

import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.BargainDetailQuery;

public final class DealDetailFragment extends BaseMapFragment {

    @Override
    protected final int getPageCount() {
        return 10;
    }

    @Override
    protected final BaseListAdapter createAdapter() {
        return adapter == null ? new DealDetailAdapter() : adapter;
    }

    @Override
    final protected AbstractDateQueryHandler createPresenter() {
        return presenter == null ? new BargainDetailQuery(this) : presenter;
    }

}
