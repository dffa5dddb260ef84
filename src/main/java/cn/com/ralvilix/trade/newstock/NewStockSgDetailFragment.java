/*
 * Plugs the new-share subscription detail screen into the shared query fragment: StockDetailQuery
 * fetches rows through the given callback, NewStockSgDetailAdapter shows them, and the sgmx
 * fragment layout provides the screen.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.order3.QueryTask;
import cn.com.ralvilix.trade.order3.StockDetailQuery;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;

/**
 * 新股申购-申购明细
 */
public final class NewStockSgDetailFragment extends BaseQueryFragment {

    @Override
    protected QueryTask createPresenter(LegacyQueryCallback callback) {
        return new StockDetailQuery(callback);
    }

    @Override
    protected MapListAdapter createAdapter() {
        return new NewStockSgDetailAdapter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.trade_newstock_sgmx_fragment;
    }
}
