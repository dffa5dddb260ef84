/*
 * Binds rows of an appointment query result to list items. onCreateViewHolder inflates the item
 * layout, and AppointmentViewHolder looks up its seven text views once. onBindViewHolder then
 * takes the row at that position from the base adapter, filters it by the keys listed in
 * AppointmentColumn and writes each column's field into its view. Tapping an item hands that row
 * to the listener inherited from BaseNestedAdapter.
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
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.Map;

public final class AppointmentQueryAdapter extends BaseNestedAdapter {

    /**
     * Each constant pairs a display column with the field key used in a result row, and
     * declaration order sets the order getColumnKeys returns.
     */
    public enum AppointmentColumn {
        PRODNAME("prodname"),
        PREBOOKTYPE("~prebooktype"),
        OPERDATE("operdate3"),
        EXECDATE("execdate"),
        MATCHQTY("matchqty2"),
        MATCHAMT("matchamt2"),
        STATUS("~jstatus");

        String key;

        AppointmentColumn(String key) {
            this.key = key;
        }

        /**
         * Walks values() in declaration order and copies each key into a new array of the same
         * length, so with seven constants the result holds seven keys from PRODNAME's to STATUS's;
         * a fresh array is built on every call.
         */
        public static String[] getColumnKeys() {
            int index = 0;
            final AppointmentColumn[] fields = values();
            final String[] keys = new String[fields.length];
            for (AppointmentColumn field : fields) {
                keys[index++] = field.key;
            }
            return keys;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AppointmentViewHolder viewHolder = (AppointmentViewHolder) holder;
        // The filtered map is rebuilt on every bind, and each lookup below uses the enum's key, so
        // adding a column needs an enum constant, a holder view and a bind line together.
        final Map<String, QueryField> map = FieldMapUtil.filterFieldMap(getRow(position), AppointmentColumn.getColumnKeys());
        FieldMapUtil.bindFieldByName(viewHolder.prodNameView, map, AppointmentColumn.PRODNAME.key);
        FieldMapUtil.bindFieldByName(viewHolder.prebookTypeView, map, AppointmentColumn.PREBOOKTYPE.key);
        FieldMapUtil.bindFieldByName(viewHolder.operDateView, map, AppointmentColumn.OPERDATE.key);
        FieldMapUtil.bindFieldByName(viewHolder.execDateView, map, AppointmentColumn.EXECDATE.key);
        FieldMapUtil.bindFieldByName(viewHolder.matchQtyView, map, AppointmentColumn.MATCHQTY.key);
        FieldMapUtil.bindFieldByName(viewHolder.matchAmtView, map, AppointmentColumn.MATCHAMT.key);
        FieldMapUtil.bindFieldByName(viewHolder.statusView, map, AppointmentColumn.STATUS.key);
        // The click listener is replaced on every bind because holders are recycled; the row is
        // fetched again with the bound position when the click arrives, and nothing happens while
        // no listener is set.
        viewHolder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View view) {
                if (listener != null) {
                    listener.onRowsChanged(getRow(position));
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.jzl_appointment_query_item, parent, false);
        return new AppointmentViewHolder(view);
    }

    public static final class AppointmentViewHolder extends RecyclerView.ViewHolder {
        private TextView prodNameView;
        private TextView prebookTypeView;
        private TextView operDateView;
        private TextView execDateView;
        private TextView matchQtyView;
        private TextView matchAmtView;
        private TextView statusView;

        public AppointmentViewHolder(View itemView) {
            super(itemView);
            prodNameView = itemView.findViewById(R.id.prodNameTv);
            prebookTypeView = itemView.findViewById(R.id.prebookTypeTv);
            operDateView = itemView.findViewById(R.id.operDateTv);
            execDateView = itemView.findViewById(R.id.execDateTv);
            matchQtyView = itemView.findViewById(R.id.matchQtyTv);
            matchAmtView = itemView.findViewById(R.id.matchAmtTv);
            statusView = itemView.findViewById(R.id.statusTv);
        }
    }
}
