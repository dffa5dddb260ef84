/*
 * Binds rows of an e-contract status query to list items. Each row is a map of QueryField keyed by
 * column name, and EContractStatusColumn fixes the four columns used. onBindViewHolder filters the
 * row to those names and binds each into its TextView. A tap on an item hands the full row to the
 * listener inherited from BaseNestedAdapter.
 */
package cn.com.ralvilix.trade.business;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.Map;

public final class EContractStatusAdapter extends BaseNestedAdapter {

    /**
     * Maps each displayed field to the column name used in the query result.
     */
    public enum EContractStatusColumn {
        OFCODE("ofcode"),
        OFNAME("ofname"),
        STATUSDESC("qsstatus"),
        DATE("qsdate");

        public String columnName;

        EContractStatusColumn(String columnName) {
            this.columnName = columnName;
        }

        /**
         * Returns the names in declaration order, e.g. ofcode, ofname, qsstatus, qsdate, building
         * a new array on each call.
         */
        public static String[] getColumnNames() {
            String[] names = new String[EContractStatusAdapter.EContractStatusColumn.values().length];
            int i = 0;
            for (EContractStatusAdapter.EContractStatusColumn column : EContractStatusAdapter.EContractStatusColumn.values()) {
                names[i++] = column.columnName;
            }
            return names;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.business_econtractstatus_listitem, parent, false);
        return new EContractStatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rv, final int i) {
        EContractStatusViewHolder holder = (EContractStatusViewHolder) rv;

        // Narrows the row to the four known columns before binding; the tap handler below still
        // passes the unfiltered row from getRow.
        Map<String, QueryField> rowData = FieldMapUtil.filterFieldMap(getRow(i), EContractStatusColumn.getColumnNames());

        FieldMapUtil.bindFieldByName(holder.ofNameView, rowData, EContractStatusColumn.OFNAME.columnName);
        FieldMapUtil.bindFieldByName(holder.ofCodeView, rowData, EContractStatusColumn.OFCODE.columnName);
        FieldMapUtil.bindFieldByName(holder.statusView, rowData, EContractStatusColumn.STATUSDESC.columnName);
        FieldMapUtil.bindFieldByName(holder.dateView, rowData, EContractStatusColumn.DATE.columnName);

        // A new listener is set on each bind, replacing the one left from the recycled holder's
        // previous row. It captures the bind-time index i and reads getRow(i) when tapped.
        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View view) {
                if (listener != null) {
                    listener.onRowsChanged(getRow(i));
                }
            }
        });
    }

    /**
     * Holds the four text views, found once when the holder is created, so binding does no
     * lookups.
     */
    public static final class EContractStatusViewHolder extends RecyclerView.ViewHolder  {
        private TextView ofNameView;
        private TextView ofCodeView;
        private TextView statusView;
        private TextView dateView;

        public EContractStatusViewHolder(View itemView) {
            super(itemView);
            ofNameView = (TextView) itemView.findViewById(R.id.ofName);
            ofCodeView = (TextView) itemView.findViewById(R.id.ofCode);
            statusView = (TextView) itemView.findViewById(R.id.status);
            dateView = (TextView) itemView.findViewById(R.id.date);
        }
    }
}
