/*
 * Hosts the appointment query list, giving the base fragment its layout, an
 * AppointmentQueryAdapter and a JzlAppointmentRequest presenter, and routing row taps to the host
 * context.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.jzl.JzlAppointmentRequest;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

public final class AppointmentQueryFragment extends BaseNestedFragment {
    private BaseNestedAdapter.OnRowsChangedListener listener;

    /**
     * The host context must implement OnRowsChangedListener, otherwise attaching fails with a
     * ClassCastException carrying the context's description.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (BaseNestedAdapter.OnRowsChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AbsFlexibleFieldQueryAdapter.OnClickItemListener");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jzl_appointment_query_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hands the listener captured in onAttach, which runs earlier in the lifecycle, to the
        // adapter so row taps reach the host.
        adapter.setListener(listener);
    }

    @Override
    protected BaseNestedAdapter createAdapter() {
        // Created only on the first call; later calls return the same instance.
        if (adapter == null) {
            adapter = new AppointmentQueryAdapter();
        }
        return adapter;
    }

    @Override
    protected AbstractDateRangeHandler createPresenter() {
        // Built once with this fragment as its target and reused afterwards, like the adapter.
        if (presenter == null) {
            presenter = new JzlAppointmentRequest(this);
        }
        return presenter;
    }
}
