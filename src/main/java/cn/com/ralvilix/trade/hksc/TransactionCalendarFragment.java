/*
 * Plugs the transaction calendar into the BaseMapFragment list screen by supplying a
 * TransactionCalendarAdapter for the rows, a TransQuery handler constructed with this fragment,
 * and the fragment's own layout resource.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.f.l.hkstock.TransQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

public final class TransactionCalendarFragment  extends BaseMapFragment {
    @Override
    protected final BaseListAdapter createAdapter() {
        return new TransactionCalendarAdapter();
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new TransQuery(this);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.trade_hksc_trans_calendar_fragment;
    }
}
