/*
 * Shows delivery-order rows whose fields arrive as a map from field name to QueryField.
 * DeliverOrderColumn lists the field names the item needs. On each bind the row is cut down to
 * those names with FieldMapUtil.filterFieldMap, and each name is bound to its text view. Tapping
 * an item passes the whole unfiltered row to the adapter's listener. It uses the statement list
 * item layout, and its columns differ from StatementAdapter's only in reading the date from
 * orderdate instead of bizdate.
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

public final class DeliverOrderAdapter extends BaseNestedAdapter {

    /**
     * Holds the seven text views of one item, looked up once per inflated view.
     */
    public static final class DeliverOrderHolder extends RecyclerView.ViewHolder {
        private TextView bizName;
        private TextView bizDate;
        private TextView stockCode;
        private TextView stockName;
        private TextView matchPrice;
        private TextView matchQty;
        private TextView matchAmount;

        public DeliverOrderHolder(View itemView) {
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

    public enum DeliverOrderColumn {
        BIZNAME("digestname"),//业务名称
        BIZDATE("orderdate"),//发生日期
        STOCKNAME("stkname"),//证券名称
        STOCKCODE("stkcode"),//证券代码
        CJJG("matchprice"),//成交价格
        CJSL("matchqty"),//成交数量
        CJJE("fundeffect")//发生金额
        ;

        /**
         * Field name in the query result that this column reads.
         */
        String key;

        /**
         * Builds a new array of every column's key in declaration order, so index 0 is digestname
         * and index 1 orderdate; it runs on every bind.
         */
        public static String[] keys(){
            String[] keys = new String[values().length];

            int i = 0;
            for (DeliverOrderColumn column : values()) {
                keys[i++] = column.key;
            }
            return keys;
        }

        DeliverOrderColumn(String key) {
            this.key = key;
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        DeliverOrderHolder statementHolder = (DeliverOrderHolder) holder;

        // The filtered map holds at most the seven names from DeliverOrderColumn, which are the
        // names the binds below look up.
        Map<String, QueryField> fields = FieldMapUtil.filterFieldMap(getRow(position), DeliverOrderColumn.keys());
        FieldMapUtil.bindFieldByName(statementHolder.bizName, fields, DeliverOrderColumn.BIZNAME.key);
        FieldMapUtil.bindFieldByName(statementHolder.bizDate, fields, DeliverOrderColumn.BIZDATE.key);
        FieldMapUtil.bindFieldByName(statementHolder.stockName, fields, DeliverOrderColumn.STOCKNAME.key);
        FieldMapUtil.bindFieldByName(statementHolder.stockCode, fields, DeliverOrderColumn.STOCKCODE.key);
        FieldMapUtil.bindFieldByName(statementHolder.matchPrice, fields, DeliverOrderColumn.CJJG.key);
        FieldMapUtil.bindFieldByName(statementHolder.matchQty, fields, DeliverOrderColumn.CJSL.key);
        FieldMapUtil.bindFieldByName(statementHolder.matchAmount, fields, DeliverOrderColumn.CJJE.key);


        // Each bind replaces the previous click listener; at click time it looks the row up again
        // using the position captured at bind, and does nothing when no listener is set.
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
        // attachToRoot is false, so adding the view is left to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.trade_hksc_statement_listitem, parent, false);
        return new DeliverOrderHolder(view);
    }
}
