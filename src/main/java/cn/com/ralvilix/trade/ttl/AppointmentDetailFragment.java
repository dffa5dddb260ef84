/*
 * Detail query for one appointment: onCreate selects the appointment-detail query function and
 * reads the "poststr" argument, which getExtraParams appends with requestdetail=1, so poststr "X"
 * gives "&poststr=X&requestdetail=1".
 */
package cn.com.ralvilix.trade.ttl;

import android.os.Bundle;

import cn.com.ralvilix.f.l.request.QueryFunc;
import cn.com.ralvilix.trade.widget.DualListQueryFragment;

public final class AppointmentDetailFragment extends DualListQueryFragment {

    private String postStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.funcInfo = QueryFunc.TTL_APPOINTMENT_DETAIL;
        this.postStr = getArguments().getString("poststr");
    }

    @Override
    protected String getExtraParams() {
        return "&poststr=" + this.postStr + "&requestdetail=1";
    }
}
