/*
 * Order query list whose rows come from a PledgeLoanOrderDetailQuery presenter; the IsToday
 * argument decides which query that presenter is built with.
 */
package cn.com.ralvilix.trade.pledgeloan;

import android.os.Bundle;

import cn.com.ralvilix.pledgeloan.PledgeLoanOrderDetailQuery;
import cn.com.ralvilix.f.l.request.BaseQueryHandler;
import cn.com.ralvilix.trade.query.BaseRecyclerFragment;

/**
 * 委托查询
 */
public final class OrderQueryFragment extends BaseRecyclerFragment {

    private boolean isToday;

    public OrderQueryFragment() {
        // Do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments isToday stays false.
            isToday = getArguments().getBoolean("IsToday");
        }
    }

    @Override
    protected BaseQueryHandler createPresenter() {
        // Built once and reused, so the isToday value read in onCreate stays fixed for this
        // presenter.
        if (presenter == null) {
            presenter = new PledgeLoanOrderDetailQuery(this, isToday);
        }
        return presenter;
    }

    @Override
    protected String getTitleText() {
        return "";
    }
}
