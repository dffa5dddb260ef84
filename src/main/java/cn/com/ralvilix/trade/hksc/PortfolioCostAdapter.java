/*
 * Binds each portfolio-cost row to a list item showing business name, date, mark and amount.
 * FieldMapUtil narrows the row to the four names in Field, and each name is bound to its TextView.
 * Tapping an item passes the whole row to the listener inherited from BaseNestedAdapter.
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

public final class PortfolioCostAdapter extends BaseNestedAdapter {

    /**
     * Maps each column to its backend field name; declaration order sets the order of
     * getFieldNames.
     */
    public enum Field {
        BIZNAME("~debtsid"), // 业务名称
        BIZDATE("qsdate"), // 业务发生日期
        SNO("sno"), // 业务标记
        MONEY("combinfee_rmb"); // 金额（元）

        String field;

        Field(final String field) {
            this.field = field;
        }

        /**
         * Walks values() in order and builds {"~debtsid", "qsdate", "sno", "combinfee_rmb"}, a new
         * array on each call.
         */
        public static String[] getFieldNames() {
            final String[] ret = new String[values().length];
            int i = 0;
            for (final Field field : values()) {
                ret[i] = field.field;
                i++;
            }
            return ret;
        }
    }

    /**
     * Holds the four TextViews, looked up once when the item view is created.
     */
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        private TextView bizName;
        private TextView bizDate;
        private TextView sno;
        private TextView money;

        public ItemHolder(final View itemView) {
            super(itemView);
            bizName = itemView.findViewById(R.id.bizName);
            bizDate = itemView.findViewById(R.id.bizDate);
            sno = itemView.findViewById(R.id.sno);
            money = itemView.findViewById(R.id.money);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int i) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.trade_hksc_portfoliocost_listitem, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ItemHolder holder = (ItemHolder) viewHolder;
        final java.util.ArrayList<QueryField> row = getRow(position);
        // Narrows the row to the four listed names so each binding below looks up by name.
        final Map<String, QueryField> item = FieldMapUtil.filterFieldMap(row, Field.getFieldNames());

        FieldMapUtil.bindFieldByName(holder.bizName, item, Field.BIZNAME.field);
        FieldMapUtil.bindFieldByName(holder.bizDate, item, Field.BIZDATE.field);
        FieldMapUtil.bindFieldByName(holder.sno, item, Field.SNO.field);
        FieldMapUtil.bindFieldByName(holder.money, item, Field.MONEY.field);

        // Rebound on every bind so a recycled item reports its current position's row; the full
        // row goes out, and nothing happens while the listener is null.
        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (listener != null) {
                    listener.onRowsChanged(getRow(position));
                }
            }
        });
    }

}
