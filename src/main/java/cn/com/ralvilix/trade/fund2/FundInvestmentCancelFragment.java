/*
 * Nested query list that shows InvestmentQueryTask results through a FundInvestmentCancelAdapter.
 * The host activity's click listener is taken on attach and handed to the adapter once the view
 * exists, so row taps reach the host. refresh clears the rows and loads again.
 */
package cn.com.ralvilix.trade.fund2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.fund.order.InvestmentQueryTask;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

public final class FundInvestmentCancelFragment extends BaseNestedFragment {
    private FundInvestmentCancelAdapter adapter;
    private FundInvestmentCancelAdapter.OnInvestmentCancelClickListener clickListener;

    @Override
    protected final BaseNestedAdapter createAdapter() {
        this.adapter = new FundInvestmentCancelAdapter();
        return this.adapter;
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        return new InvestmentQueryTask(this);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.clickListener = (FundInvestmentCancelAdapter.OnInvestmentCancelClickListener) context;
        } catch (ClassCastException e) {
            // Attaching fails early, with a message naming the required interface, when the host
            // does not implement it.
            throw new ClassCastException(context.toString() + " must implement " + "FundInvestmentCancelAdapter".concat(".OnInvestmentCancelClickListener"));
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Relies on createAdapter having already set adapter; taps reach the listener only from
        // this point on.
        this.adapter.clickListener = this.clickListener;
    }

    public final void refresh() {
        clear();
        loadData(true);
    }
}
