/*
 * Sets up the history-order query list. BaseMapFragment gets a FundBargainAdapter to render rows,
 * a FundHistoryOrderQuery bound to this fragment to fetch them, and a page count of 10 in place of
 * the base value.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.fund.order.FundHistoryOrderQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

public final class FundBargainQueryFragment extends BaseMapFragment {
    @Override
    protected final BaseListAdapter createAdapter() {
        return new FundBargainAdapter();
    }

    @Override
    protected final int getPageCount() {
        return 10;
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new FundHistoryOrderQuery(this);
    }
}
