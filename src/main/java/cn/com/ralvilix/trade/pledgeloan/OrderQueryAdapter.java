/*
 * Binds order-query rows, each a map from field name to QueryField, into order item views and
 * reports a tapped row to an optional listener. Rows come from the base adapter through getRow.
 * Each bind first narrows the row to the OrderColumn keys, then copies each named field into its
 * text view and either sets or hides the market mark.
 */
package cn.com.ralvilix.trade.pledgeloan;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.util.MarketLabels;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.Map;

public final class OrderQueryAdapter extends BaseNestedAdapter {

    /**
     * Each constant carries the field name used to look up that column in a row map.
     */
    public enum OrderColumn {
        STOCKNAME("secname"),
        STOCKCODE("stkcode"),
        TRDMKTCODE("trdmktcode"),
        ORDERTYPE("~inbuordertype"),
        ORDERDATE("orderdate"),
        ORDERQTY("orderqty"),
        ORDERAMT("orderamt"),
        MARKET("market");

        String key;

        OrderColumn(String key) {
            this.key = key;
        }

        /**
         * Returns the keys in declaration order, one per constant, so eight keys; a new array is
         * built on each call, which happens once per bind.
         */
        public static String[] getKeys() {
            String[] keys = new String[values().length];
            int i = 0;
            for (OrderColumn column : values()) {
                keys[i++] = column.key;
            }
            return keys;
        }
    }

    /**
     * May be null; row clicks are then ignored.
     */
    BaseNestedAdapter.OnRowsChangedListener listener;

    public static final class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView stockNameView;
        private TextView stockCodeView;
        private TextView marketView;
        private TextView orderTypeView;
        private TextView orderDateView;
        private TextView orderQtyView;
        private TextView orderAmtView;

        public OrderViewHolder(View itemView) {
            super(itemView);

            stockNameView = (TextView) itemView.findViewById(R.id.stockName);
            stockCodeView = (TextView) itemView.findViewById(R.id.stockCode);
            marketView = (TextView) itemView.findViewById(R.id.hs);
            orderTypeView = (TextView) itemView.findViewById(R.id.orderType);
            orderDateView = (TextView) itemView.findViewById(R.id.orderDate);
            orderQtyView = (TextView) itemView.findViewById(R.id.orderQty);
            orderAmtView = (TextView) itemView.findViewById(R.id.orderAmt);
        }
    }

    public OrderQueryAdapter(OnRowsChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.pledgeloan_order_query_item, parent, false);
        return new OrderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        OrderViewHolder viewHolder = (OrderViewHolder) holder;
        // Narrows the row to the column keys before binding; trdmktcode stays in the filter
        // although no view here binds it.
        Map<String, QueryField> row = FieldMapUtil.filterFieldMap(getRow(position), OrderColumn.getKeys());

        FieldMapUtil.bindFieldByName(viewHolder.stockNameView, row, OrderColumn.STOCKNAME.key);
        FieldMapUtil.bindFieldByName(viewHolder.stockCodeView, row, OrderColumn.STOCKCODE.key);
        FieldMapUtil.bindFieldByName(viewHolder.orderTypeView, row, OrderColumn.ORDERTYPE.key);
        FieldMapUtil.bindFieldByName(viewHolder.orderDateView, row, OrderColumn.ORDERDATE.key);
        FieldMapUtil.bindFieldByName(viewHolder.orderQtyView, row, OrderColumn.ORDERQTY.key);
        FieldMapUtil.bindFieldByName(viewHolder.orderAmtView, row, OrderColumn.ORDERAMT.key);
        // The market mark is set only when the row has a market field, and hidden otherwise.
        QueryField marketField = row.get(OrderColumn.MARKET.key);
        if (marketField != null) {
            MarketLabels.setMarketMark(viewHolder.marketView, marketField.fieldValue);
        } else {
            viewHolder.marketView.setVisibility(View.INVISIBLE);
        }

        // A new click listener is set on each bind; it keeps the position of this bind and fetches
        // the row again through getRow at click time.
        viewHolder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View target) {
                if (listener != null)
                    listener.onRowsChanged(getRow(position));
            }
        });
    }
}
