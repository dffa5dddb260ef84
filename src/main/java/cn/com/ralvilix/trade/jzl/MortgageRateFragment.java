/*
 * Mortgage rate query screen driven by BaseMapFragment. Each factory call builds a new
 * MortgageRateAdapter and JzlMortgageRateRequest, and nothing is cached, unlike
 * ExistContractFragment.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.jzl.JzlMortgageRateRequest;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

public final class MortgageRateFragment extends BaseMapFragment {

    @Override
    protected final BaseListAdapter createAdapter() {
        return new MortgageRateAdapter();
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new JzlMortgageRateRequest(this);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.jzl_mortgagerate_query_fragment;
    }
}
