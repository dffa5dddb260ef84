/*
 * Binds the shared paged query list to fund order history: FundOrderHistoryQuery fetches pages and
 * FundQueryAdapter draws each row.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.fund.order.FundOrderHistoryQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

/**
 * 开放式基金查询
 */
public final class FundQueryFragment extends BaseMapFragment {

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new FundOrderHistoryQuery(this);
    }

    @Override
    protected final BaseListAdapter createAdapter() {
        return new FundQueryAdapter();
    }

    @Override
    protected final int getPageCount() {
        // Page size; a page shorter than this marks the list fully loaded.
        return 10;
    }

}
