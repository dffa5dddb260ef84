/*
 * Supplies the yield-specific pieces to BaseMapFragment: a CashYieldAdapter for the rows, a
 * YieldQuery with this fragment as its callback, and the layout to inflate.
 */
package cn.com.ralvilix.trade.cashproduct;

import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.f.l.cashquery.YieldQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

public final class CashYieldFragment extends BaseMapFragment {

    @Override
    protected final BaseListAdapter createAdapter() {
        return new CashYieldAdapter();
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new YieldQuery(this);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.cash_query_yield_fragment;
    }

}
