/*
 * Plugs a list into BaseMapFragment by supplying ElectContractAdapter to render rows and an
 * ElectContractQuery, with this fragment as its callback, to fetch them.
 */
package cn.com.ralvilix.trade.otc;

import cn.com.ralvilix.otc.ElectContractQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

public final class ElectContractFragment extends BaseMapFragment {
    @Override
    protected final BaseListAdapter createAdapter() {
        return new ElectContractAdapter();
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new ElectContractQuery(this);
    }
}
