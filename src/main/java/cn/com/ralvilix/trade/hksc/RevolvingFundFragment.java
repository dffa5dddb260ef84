/*
 * Supplies an RfQuery presenter and a RevolvingFundAdapter to BaseMapFragment through its two
 * factory methods; loading and display are left entirely to the parent.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.f.l.hkstock.RfQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

public final class RevolvingFundFragment extends BaseMapFragment {
    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new RfQuery(this);
    }

    @Override
    protected final BaseListAdapter createAdapter() {
        return new RevolvingFundAdapter();
    }
}
