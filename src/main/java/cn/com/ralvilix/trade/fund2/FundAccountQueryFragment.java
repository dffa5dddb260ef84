/*
 * Configures the generic map-based query screen for fund accounts. BaseMapFragment takes its
 * layout from getLayoutId, its row renderer from createAdapter (a FundAccountAdapter) and its
 * request handler from createPresenter. The handler is a FundAccountQuery built with this
 * fragment, so query results are reported back to it.
 */
package cn.com.ralvilix.trade.fund2;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.fund.order.FundAccountQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

public final class FundAccountQueryFragment extends BaseMapFragment {
    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds a thin divider between rows. It runs on each view creation, so every new view gets
        // its own decoration.
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
    }

    @Override
    protected final BaseListAdapter createAdapter() {
        return new FundAccountAdapter();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.trade_fund_account_query_fragment;
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new FundAccountQuery(this);
    }
}
