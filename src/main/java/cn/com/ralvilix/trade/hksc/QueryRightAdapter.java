/*
 * Lists rights records from a row map of field name to QueryField, showing apply date, trading
 * account and type description. QueryRightColumn names the three fields. Each bind filters the row
 * to them and binds each by name into its text view, and a tap hands the full row to the listener.
 */
package cn.com.ralvilix.trade.hksc;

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

public final class QueryRightAdapter extends BaseNestedAdapter {

    /**
     * Caches the three text views of R.layout.trade_hksc_queryright_listitem.
     */
    public static final class QueryRightHolder extends RecyclerView.ViewHolder {
        private TextView applyDate;
        private TextView accountNo;
        private TextView typeDesc;

        public QueryRightHolder(View itemView){
            super(itemView);
            // appt_date,trdacct,open_flag
            applyDate = (TextView) itemView.findViewById(R.id.applyDate);
            accountNo = (TextView) itemView.findViewById(R.id.accountNo);
            typeDesc = (TextView) itemView.findViewById(R.id.typeDesc);
        }
    }

    public enum QueryRightColumn {
        APPLYDATE("appt_date"),//报单申请日期
        ACCOUNTNO("trdacct"),//交易帐号
        /**
         * The key keeps its leading tilde; filtering and binding both use this exact string, so
         * they stay in step.
         */
        TYPEDESC("~open_flag")//权证类别
        ;

        String key;

        /**
         * Returns a new array on each call, in declaration order: appt_date, trdacct, ~open_flag.
         */
        public static String[] keys(){
            String[] keys = new String[values().length];

            int i = 0;
            for (QueryRightColumn column : values()) {
                keys[i++] = column.key;
            }
            return keys;
        }

        QueryRightColumn(String key) {
            this.key = key;
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        QueryRightHolder queryRightHolder = (QueryRightHolder) holder;
        // Filtering limits the map to the three column keys before binding.
        Map<String, QueryField> fields = FieldMapUtil.filterFieldMap(getRow(position), QueryRightColumn.keys());
        FieldMapUtil.bindFieldByName(queryRightHolder.applyDate, fields, QueryRightColumn.APPLYDATE.key);
        FieldMapUtil.bindFieldByName(queryRightHolder.accountNo, fields, QueryRightColumn.ACCOUNTNO.key);
        FieldMapUtil.bindFieldByName(queryRightHolder.typeDesc, fields, QueryRightColumn.TYPEDESC.key);

        // Rebinding replaces the listener; the click reads the row again through getRow with the
        // bound position and does nothing when no listener is set.
        queryRightHolder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (listener != null) {
                    listener.onRowsChanged(getRow(position));
                }
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.trade_hksc_queryright_listitem, parent, false);
        return new QueryRightHolder(view);
    }
}
