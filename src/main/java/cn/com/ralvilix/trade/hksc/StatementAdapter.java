/*
 * Shows statement rows whose fields arrive as a map from field name to QueryField. StatementColumn
 * holds the seven field names the item uses. Each bind filters the row to those names, binds each
 * into its text view, and installs a click handler that passes the full row to the listener. The
 * layout and holder match DeliverOrderAdapter's, but the date here comes from bizdate.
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

public final class StatementAdapter extends BaseNestedAdapter {

    /**
     * Looks up the item's seven text views once per inflated view.
     */
    public static final class StatementHolder extends RecyclerView.ViewHolder {
        private TextView bizName;
        private TextView bizDate;
        private TextView stockCode;
        private TextView stockName;
        private TextView matchPrice;
        private TextView matchQty;
        private TextView matchAmount;

        public StatementHolder(View itemView) {
            super(itemView);

            bizName = (TextView) itemView.findViewById(R.id.bizName);
            bizDate = (TextView) itemView.findViewById(R.id.bizDate);
            stockCode = (TextView) itemView.findViewById(R.id.stockCode);
            stockName = (TextView) itemView.findViewById(R.id.stockName);
            matchPrice = (TextView) itemView.findViewById(R.id.cjjg);
            matchQty = (TextView) itemView.findViewById(R.id.cjsl);
            matchAmount = (TextView) itemView.findViewById(R.id.cjje);


        }
    }

    public enum StatementColumn {
        BIZNAME("digestname"),
        BIZDATE("bizdate"),
        STOCKNAME("stkname"),
        STOCKCODE("stkcode"),
        CJJG("matchprice"),//成交价格
        CJSL("matchqty"),//成交数量
        CJJE("fundeffect"),//发生金额
        ;

        /**
         * Row field name read for this column.
         */
        String key;

        /**
         * Returns a new array with one key per column in declaration order, so index 0 is
         * digestname and index 6 fundeffect; the trailing comma after CJJE adds no constant.
         */
        public static String[] keys(){
            String[] keys = new String[values().length];

            int i = 0;
            for (StatementColumn column : values()) {
                keys[i++] = column.key;
            }
            return keys;
        }

        StatementColumn(String key) {
            this.key = key;
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        StatementHolder statementHolder = (StatementHolder) holder;

        // The filtered map carries at most these seven names, which are the names the binds below
        // look up.
        Map<String, QueryField> fields = FieldMapUtil.filterFieldMap(getRow(position), StatementColumn.keys());
        FieldMapUtil.bindFieldByName(statementHolder.bizName, fields, StatementColumn.BIZNAME.key);
        FieldMapUtil.bindFieldByName(statementHolder.bizDate, fields, StatementColumn.BIZDATE.key);
        FieldMapUtil.bindFieldByName(statementHolder.stockName, fields, StatementColumn.STOCKNAME.key);
        FieldMapUtil.bindFieldByName(statementHolder.stockCode, fields, StatementColumn.STOCKCODE.key);
        FieldMapUtil.bindFieldByName(statementHolder.matchPrice, fields, StatementColumn.CJJG.key);
        FieldMapUtil.bindFieldByName(statementHolder.matchQty, fields, StatementColumn.CJSL.key);
        FieldMapUtil.bindFieldByName(statementHolder.matchAmount, fields, StatementColumn.CJJE.key);

        // A fresh listener replaces any earlier one on the recycled view; at click time it fetches
        // the row again with the captured position and does nothing when no listener is set.
        statementHolder.itemView.setOnClickListener(new DebouncedClickListener() {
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
        // attachToRoot is false, so the RecyclerView, not the inflater, adds the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.trade_hksc_statement_listitem, parent, false);
        return new StatementHolder(view);
    }
}
