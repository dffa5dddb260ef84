package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.f.l.hkstock.SpreadQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

public final class SpreadQueryFragment extends BaseMapFragment {
    @Override
    protected final int getLayoutId() {
        // Uses its own layout instead of the base default. Rows come from SpreadQuery and are
        // shown through SpreadAdapter.
        return R.layout.trade_hksc_limit_query_fragment;
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new SpreadQuery(this);
    }

    @Override
    protected final BaseListAdapter createAdapter() {
        return new SpreadAdapter();
    }
}
