/*
 * Supplies a LimitQuery presenter and a LimitQueryAdapter to BaseMapFragment through its two
 * factory methods; loading and display are left entirely to the parent.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.f.l.hkstock.LimitQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

public final class LimitQueryFragment extends BaseMapFragment {

    @Override
    protected final BaseListAdapter createAdapter() {
        return new LimitQueryAdapter();
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new LimitQuery(this);
    }
}
