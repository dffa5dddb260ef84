/*
 * Lists appointment records. onCreateViewHolder inflates the appointment item into an
 * AppointmentViewHolder. onBindViewHolder indexes the row at the position by field name, fills
 * seven TextViews and sets a click handler that passes that row to the adapter's listener.
 */
package cn.com.ralvilix.trade.ttl;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;

import java.util.HashMap;

public final class AppointmentAdapter extends BaseNestedAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context ctx = parent.getContext();
        final View view = LayoutInflater.from(ctx).inflate(R.layout.ttl_appointments_item, parent, false);
        return new AppointmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppointmentViewHolder vh = (AppointmentViewHolder) holder;
        // getRow gives the row's QueryField list; the map lets each bind below look up its field
        // by name, including the tilde-prefixed booking type shown as status.
        final HashMap<String, QueryField> row = FieldMapUtil.toFieldMap(getRow(position));
        FieldMapUtil.bindFieldByName(vh.productName, row, "stkname");
        FieldMapUtil.bindFieldByName(vh.productCode, row, "stkcode");
        FieldMapUtil.bindFieldByName(vh.date, row, "operdate3");
        FieldMapUtil.bindFieldByName(vh.time, row, "opertime3");
        FieldMapUtil.bindFieldByName(vh.count, row, "matchqty2");
        FieldMapUtil.bindFieldByName(vh.money, row, "matchamt2");
        FieldMapUtil.bindFieldByName(vh.status, row, "~prebooktype");
        // Each bind sets a new click handler, replacing the one left on a recycled view.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppointmentAdapter.this.listener != null) {
                    // The row is read again at click time using the position captured at bind, and
                    // clicks are dropped while no listener is set.
                    AppointmentAdapter.this.listener.onRowsChanged(getRow(position));
                }
            }
        });
    }

    /**
     * A plain ViewHolder that only caches the seven views, so all binding happens in the adapter's
     * onBindViewHolder.
     */
    public final class AppointmentViewHolder extends RecyclerView.ViewHolder {
        TextView productName;
        TextView productCode;
        TextView date;
        TextView time;
        TextView count;
        TextView money;
        TextView status;

        public AppointmentViewHolder(View itemView) {
            super(itemView);
            this.productName = (TextView) itemView.findViewById(R.id.prdname);
            this.productCode = (TextView) itemView.findViewById(R.id.prdcode);
            this.date = (TextView) itemView.findViewById(R.id.date);
            this.time = (TextView) itemView.findViewById(R.id.time);
            this.count = (TextView) itemView.findViewById(R.id.count);
            this.money = (TextView) itemView.findViewById(R.id.money);
            this.status = (TextView) itemView.findViewById(R.id.status);
        }
    }
}
