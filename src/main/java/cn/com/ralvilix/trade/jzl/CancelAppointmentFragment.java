/*
 * Lists the appointments that can be cancelled and opens the detail page for a tapped row. The
 * adapter created here reports taps back to onRowsChanged. That method packs the row into a Bundle
 * under "data" and asks the host activity, held since onAttach, to navigate to the detail page.
 * The rows come from the JzlCancelAppointmentRequest presenter that createPresenter builds.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import cn.com.ralvilix.jzl.JzlCancelAppointmentRequest;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

public final class CancelAppointmentFragment extends BaseNestedFragment
    implements BaseNestedAdapter.OnRowsChangedListener {

    private NavigationListener interactionListener;

    @Override
    protected BaseNestedAdapter createAdapter() {
        CancelAppointmentAdapter adapter = new CancelAppointmentAdapter();
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected AbstractDateRangeHandler createPresenter() {
        return new JzlCancelAppointmentRequest(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jzl_cancel_appointment_fragment;
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return true;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // The host must implement NavigationListener. Any other host fails at attach time with a
        // ClassCastException instead of failing later on a tap.
        try {
            interactionListener = (NavigationListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement JzlInteractionListener");
        }
    }

    @Override
    public void onRowsChanged(ArrayList<QueryField> row) {
        Bundle args = new Bundle();
        args.putSerializable("data", row);
        interactionListener.navigate(Page.CancelAppointmentDetail, args);
    }
}
