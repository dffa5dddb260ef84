/*
 * Shows a date-range order query in a nested list, using an OrderQueryAdapter for the rows and a
 * PledgeLoanOrderQuery as the presenter through the base fragment's factory hooks. When the
 * adapter reports a row change, the row goes to the host activity together with whether the
 * selected range covers a single day.
 */
package cn.com.ralvilix.trade.pledgeloan;

import cn.com.ralvilix.trade.R;
import android.content.Context;

import cn.com.ralvilix.pledgeloan.PledgeLoanOrderQuery;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

import java.util.ArrayList;

public final class PledgeLoanOrderQueryFragment extends BaseNestedFragment implements BaseNestedAdapter.OnRowsChangedListener {
    private OnOrderClickItemListener orderClickListener;

    @Override
    protected final int getLayoutId() {
        return R.layout.pledgeloan_order_query_fragment;
    }

    @Override
    protected final BaseNestedAdapter createAdapter() {
        return new OrderQueryAdapter(this);
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        return new PledgeLoanOrderQuery(this);
    }

    /**
     * The host activity must implement OnOrderClickItemListener; any other host fails at attach
     * time with a ClassCastException naming the required interface.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            orderClickListener = (OnOrderClickItemListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PledgeLoanOrderQueryFragment.OnOrderClickItemListener");
        }
    }

    @Override
    public final void onRowsChanged(ArrayList<QueryField> row) {
        if(orderClickListener != null) {
            // startDate and endDate belong to the base fragment; a range that starts and ends on
            // the same date gives true.
            boolean isOneDay = AbstractDateRangeHandler.isSameDay(startDate, endDate);
            orderClickListener.onOrderClick(row, isOneDay);
        }
    }

    public interface OnOrderClickItemListener {
        void onOrderClick(ArrayList<QueryField> row, boolean logicallyDeleted);
    }
}
