/*
 * Renders each row of a nested query result as one item in a list of appointments that can be
 * cancelled, and reports a tapped row to a listener. onCreateViewHolder inflates the item layout,
 * and the view holder looks up its seven text views once. onBindViewHolder turns the row's field
 * list into a map keyed by name and copies seven named fields into those views. A tap on an item
 * passes that row to the inherited listener, if one has been set.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public final class CancelAppointmentAdapter extends BaseNestedAdapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.jzl_cancel_appointment_item, parent, false);
        return new CancelAppointmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final CancelAppointmentViewHolder vh = (CancelAppointmentViewHolder) holder;

        final ArrayList<QueryField> fields = getRow(position);
        // Building the map once per bind lets each of the seven bindings below look its field up
        // by name instead of scanning the list.
        final HashMap<String, QueryField> map = FieldMapUtil.toFieldMap(fields);

        FieldMapUtil.bindFieldByName(vh.prodNameView, map, "prodname");
        FieldMapUtil.bindFieldByName(vh.prebookTypeView, map, "~prebooktype");
        FieldMapUtil.bindFieldByName(vh.prebookDateView, map, "operdate3");
        FieldMapUtil.bindFieldByName(vh.execDateView, map, "execdate");
        FieldMapUtil.bindFieldByName(vh.matchQtyView, map, "matchqty2");
        FieldMapUtil.bindFieldByName(vh.matchAmtView, map, "matchamt2");
        FieldMapUtil.bindFieldByName(vh.statusView, map, "~status");

        // The click listener is replaced on every bind, so a recycled view reports the position it
        // was last bound to. getRow is called again at click time rather than reusing fields.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no listener is registered, a tap is ignored.
                if (listener != null) {
                    listener.onRowsChanged(getRow(position));
                }
            }
        });
    }

    /**
     * Holds the views so that findViewById runs once per inflated item rather than on every bind.
     */
    public final class CancelAppointmentViewHolder extends RecyclerView.ViewHolder {

        TextView prodNameView;
        TextView prebookTypeView;
        TextView prebookDateView;
        TextView execDateView;
        TextView matchQtyView;
        TextView matchAmtView;
        TextView statusView;

        public CancelAppointmentViewHolder(View view) {
            super(view);

            prodNameView = view.findViewById(R.id.prdname);
            prebookTypeView = view.findViewById(R.id.yylx);
            prebookDateView = view.findViewById(R.id.yyrq);
            execDateView = view.findViewById(R.id.zxrq);
            matchQtyView = view.findViewById(R.id.yysl);
            matchAmtView = view.findViewById(R.id.yyje);
            statusView = view.findViewById(R.id.status);
        }
    }
}
