/*
 * Position-style fragment whose presenter is a FundPositionListQuery, created once and then
 * reused.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.fund.order.FundPositionListQuery;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;

public final class FundRecordListFragment extends PositionFragment {

    @Override
    protected AbstractDateRangeHandler createPresenter() {
        if (presenter == null) {
            presenter = new FundPositionListQuery(this);
        }
        return presenter;
    }

    @Override
    public void onStart() {
        // Clears shown records before the base start logic, so each start begins from an empty
        // list.
        clear();
        super.onStart();
    }
}
