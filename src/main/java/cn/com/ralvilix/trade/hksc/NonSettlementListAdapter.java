/*
 * Binds each unsettled-trade row to a list item showing order date, stock name, stock code, match
 * price and match quantity. A row comes from BaseNestedAdapter as a list of QueryField.
 * FieldMapUtil keeps only the names listed in Field, and each name is bound to its TextView.
 * Tapping an item hands the full row to the listener the fragment set.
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

public final class NonSettlementListAdapter extends BaseNestedAdapter {

    /**
     * Maps each column to its backend field name; declaration order sets the order of
     * getFieldNames.
     */
    public enum Field {
        ORDERDATE("orderdate"),
        STOCKNAME("stkname"),
        STOCKCODE("stkcode"),
        CJJG("matchprice"), // 成交价格
        CJSL("matchqty"); // 成交数量

        String field;

        Field(final String field) {
            this.field = field;
        }

        /**
         * Walks values() in order and builds {"orderdate", "stkname", "stkcode", "matchprice",
         * "matchqty"}; a new array is built on every call.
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
     * Holds the five TextViews, looked up once when the item view is created.
     */
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        private TextView orderDate;
        private TextView stockName;
        private TextView stockCode;
        private TextView matchPrice;
        private TextView matchQuantity;

        public ItemHolder(final View itemView) {
            super(itemView);
            orderDate = itemView.findViewById(R.id.orderDate);
            stockName = itemView.findViewById(R.id.stockName);
            stockCode = itemView.findViewById(R.id.stockCode);
            matchPrice = itemView.findViewById(R.id.cjjg);
            matchQuantity = itemView.findViewById(R.id.cjsl);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int i) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.trade_hksc_nonsettlement_listitem, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ItemHolder holder = (ItemHolder) viewHolder;
        final java.util.ArrayList<QueryField> row = getRow(position);
        // Narrows the row to the five listed names so each binding below looks up by name, not by
        // position in the row.
        final Map<String, QueryField> item = FieldMapUtil.filterFieldMap(row, Field.getFieldNames());

        FieldMapUtil.bindFieldByName(holder.orderDate, item, Field.ORDERDATE.field);
        FieldMapUtil.bindFieldByName(holder.stockName, item, Field.STOCKNAME.field);
        FieldMapUtil.bindFieldByName(holder.stockCode, item, Field.STOCKCODE.field);
        FieldMapUtil.bindFieldByName(holder.matchPrice, item, Field.CJJG.field);
        FieldMapUtil.bindFieldByName(holder.matchQuantity, item, Field.CJSL.field);

        // A new listener is set on each bind so a recycled item reports the row at its latest
        // bound position. The full unfiltered row is sent, and nothing happens while no listener
        // is set.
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
