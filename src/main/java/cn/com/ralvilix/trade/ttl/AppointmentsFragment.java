/*
 * Lists appointments and tells the host activity which one was picked. onAttach requires the
 * activity to implement AppointmentsListener. The adapter reports row clicks to onRowsChanged,
 * which reads the row's poststr field and hands any non-empty value to the host.
 */
package cn.com.ralvilix.trade.ttl;

import android.content.Context;

import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.orderquery.AppointmentOrderQuery;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

import java.util.ArrayList;
import java.util.HashMap;

public final class AppointmentsFragment extends BaseNestedFragment
        implements BaseNestedAdapter.OnRowsChangedListener {

    public interface AppointmentsListener {
        void onPostStrSelected(String postStr);
    }

    private AppointmentsListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // naming the context.
            this.listener = (AppointmentsListener) context;
        }
        catch (ClassCastException ex) {
            throw new ClassCastException(context.toString()
                    + " must implement TtlAppointmentsListener");
        }
    }

    @Override
    protected BaseNestedAdapter createAdapter() {
        AppointmentAdapter appointmentAdapter = new AppointmentAdapter();
        appointmentAdapter.setListener(this);
        return appointmentAdapter;
    }

    @Override
    protected AbstractDateRangeHandler createPresenter() {
        return new AppointmentOrderQuery(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ttl_appointments_fragment;
    }

    @Override
    public void onRowsChanged(ArrayList<QueryField> row) {
        HashMap<String, QueryField> fields = FieldMapUtil.toFieldMap(row);
        String postStr = FieldMapUtil.getFieldValue(fields, "poststr");
        // Clicking a row with no poststr, or an empty one, has no effect.
        if (postStr != null && postStr.length() > 0) {
            // listener is set in onAttach, so this relies on the fragment being attached.
            this.listener.onPostStrSelected(postStr);
        }
    }
}
