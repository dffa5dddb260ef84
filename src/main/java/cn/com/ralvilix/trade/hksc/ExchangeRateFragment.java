/*
 * Connects the exchange-rate list to BaseMapFragment: createAdapter supplies the
 * ExchangeRateAdapter that draws the rows, and createPresenter supplies an ExchangeQuery bound to
 * this fragment to fetch them.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.f.l.hkstock.ExchangeQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

public final class ExchangeRateFragment extends BaseMapFragment {

    @Override
    protected final BaseListAdapter createAdapter() {
        return new ExchangeRateAdapter();
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new ExchangeQuery(this);
    }
}
