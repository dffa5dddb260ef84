/*
 * Binds order query rows to expandable list items showing product, flag, time, price, status,
 * quantities, amount, order number, account field and market. getRowData supplies each position as
 * a FieldKey map, and EnumTextBinder copies values into the holder's views. The holder then
 * receives the adapter's selection listener and the row's selected state, so it can show itself
 * expanded or collapsed. Field keys and view ids are paired one to one, so adding a column means
 * adding a holder field, a lookup in the holder constructor and a bind call here.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.format.EnumTextBinder;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.ExpandableViewHolder;

public final class OrderQueryAdapter extends BaseListAdapter {
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        OrderQueryViewHolder viewHolder = (OrderQueryViewHolder)holder;

        EnumMap<FieldKey, Object> map = getRowData(position);
        if (map != null) {
            EnumTextBinder.bindField(viewHolder.productNameView, map, FieldKey.PRODNAME);
            EnumTextBinder.bindField(viewHolder.productCodeView, map, FieldKey.PRODCODE);
            EnumTextBinder.bindField(viewHolder.bsFlagView, map, FieldKey.BSFLAGDESC);
            // Order date and order time are written together into one view by bindFieldPair.
            EnumTextBinder.bindFieldPair(viewHolder.timeView,map, FieldKey.ORDERDATE, FieldKey.ORDERTIME);
            EnumTextBinder.bindField(viewHolder.priceView, map, FieldKey.ORDERPRICE);
            EnumTextBinder.bindField(viewHolder.statusView, map, FieldKey.ORDERSTATUSDESC);
            EnumTextBinder.bindField(viewHolder.orderQtyView, map, FieldKey.ORDERQTY);
            EnumTextBinder.bindField(viewHolder.matchQtyView, map, FieldKey.MATCHQTY);
            EnumTextBinder.bindField(viewHolder.cancelQtyView, map, FieldKey.CANCELQTY);
            EnumTextBinder.bindField(viewHolder.matchAmtView, map, FieldKey.MATCHAMT);
            EnumTextBinder.bindField(viewHolder.orderNoView, map, FieldKey.ORDERSNO);
            EnumTextBinder.bindField(viewHolder.secuIdView, map, FieldKey.SECUID);
            EnumTextBinder.bindField(viewHolder.marketView, map, FieldKey.MARKETDESC);
        }

        // Runs even when the row map is null, so the selection state is refreshed for every bound
        // position.
        viewHolder.setExpandListener(selectionListener, isSelected(position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.jzl_order_query_item, parent, false);
        return new OrderQueryViewHolder(v);
    }

    /**
     * Holds the thirteen text views of jzl_order_query_item. Expansion handling comes from
     * ExpandableViewHolder.
     */
    public final class OrderQueryViewHolder extends ExpandableViewHolder {
        private TextView productNameView;
        private TextView bsFlagView;
        private TextView productCodeView;
        private TextView timeView;
        private TextView priceView;
        private TextView statusView;
        private TextView orderQtyView;
        private TextView matchQtyView;
        private TextView cancelQtyView;
        private TextView matchAmtView;
        private TextView orderNoView;
        private TextView secuIdView;
        private TextView marketView;

        public OrderQueryViewHolder(View v) {
            super(v);

            // Each view id here must exist in jzl_order_query_item, since onBindViewHolder writes
            // to every field.
            productNameView = (TextView)v.findViewById(R.id.pdctNameTv);
            bsFlagView = (TextView)v.findViewById(R.id.bsFlagTv);
            productCodeView = (TextView)v.findViewById(R.id.pdctCode);
            timeView = (TextView)v.findViewById(R.id.time);
            priceView = (TextView)v.findViewById(R.id.wtjg);
            statusView = (TextView)v.findViewById(R.id.wtzt);
            orderQtyView = (TextView)v.findViewById(R.id.wtsl);
            matchQtyView = (TextView)v.findViewById(R.id.cjsl);
            cancelQtyView = (TextView)v.findViewById(R.id.cdsl);
            matchAmtView = (TextView)v.findViewById(R.id.cjje);
            orderNoView = (TextView)v.findViewById(R.id.wtbh);
            secuIdView = (TextView)v.findViewById(R.id.gddm);
            marketView = (TextView)v.findViewById(R.id.market);
        }
    }
}
