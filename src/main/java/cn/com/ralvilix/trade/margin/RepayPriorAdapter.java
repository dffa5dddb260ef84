/*
 * Binds rows of query results to repayment-priority list items. For each row, onBindViewHolder
 * looks up the fields named by Column, writes the name, code, direction, end date and priority
 * into the holder's text views, and sets the market mark. It then wires two taps: the set button
 * passes the row to the ItemClickCallback given at construction, and the rest of the item passes
 * it to the listener inherited from BaseNestedAdapter. Column is the single source of field keys,
 * used both to filter the row and to look up each value.
 */
package cn.com.ralvilix.trade.margin;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.util.MarketLabels;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * 融资融券还款优先级列表
 */
public final class RepayPriorAdapter extends BaseNestedAdapter {
    /**
     * May be null, in which case taps on the set button are ignored.
     */
    ItemClickCallback setClickCallback;

    public RepayPriorAdapter(ItemClickCallback callback) {
        this.setClickCallback = callback;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PriorViewHolder tempHolder = (PriorViewHolder) holder;
        // The filter receives every key from Column.keys(), and each bind call below looks its
        // view's value up by one of those keys.
        Map<String, QueryField> fields = FieldMapUtil.filterFieldMap(this.getRow(position), Column.keys());
        FieldMapUtil.bindFieldByName(tempHolder.stockNameText, fields, Column.STKNAME.key);
        FieldMapUtil.bindFieldByName(tempHolder.stockCodeText, fields, Column.STKCODE.key);
        FieldMapUtil.bindFieldByName(tempHolder.directionText, fields, Column.DIRECTION.key);
        FieldMapUtil.bindFieldByName(tempHolder.endDateText, fields, Column.ENDDATE.key);
        FieldMapUtil.bindFieldByName(tempHolder.priorText, fields, Column.PRIOR.key);
        QueryField marketField = fields.get(Column.MARKET.key);
        // The mark is set only when the row has a market field; otherwise hsText is left as it
        // was.
        if (marketField != null) {
            MarketLabels.setMarketMark(tempHolder.hsText, marketField.fieldValue);
        }
        // Both click listeners are replaced on every bind; at tap time each looks up
        // getRow(position) using the position captured at this bind.
        tempHolder.setBtnLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View v) {
                if (setClickCallback != null) {
                    setClickCallback.onItemClicked(getRow(position));
                }

            }
        });
        tempHolder.itemLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View v) {
                // listener is inherited from BaseNestedAdapter and may be null, in which case item
                // taps are ignored.
                if (listener != null) {
                    listener.onRowsChanged(getRow(position));
                }

            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PriorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rzrq_repayprior_item, parent, false));
    }

    public interface ItemClickCallback {
        void onItemClicked(ArrayList<QueryField> row);
    }

    /**
     * Maps each displayed column to its key in the query row; DIRECTION's key begins with a tilde
     * and is used exactly as written.
     */
    public enum Column {
        STKNAME("stkname"),
        STKCODE("stkcode"),
        MARKET("market"),
        DIRECTION("~creditdirect"),
        ENDDATE("enddate1"),
        PRIOR("prior");
        String key;

        Column(String key) {
            this.key = key;
        }

        /**
         * Returns the keys in declaration order in a new array on each call, so keys()[0] is
         * "stkname" and keys()[5] is "prior". index always equals i, so the array fills front to
         * back.
         */
        public static String[] keys() {
            String[] keys = new String[values().length];
            Column[] columns = values();
            int index = 0;
            for (int i = 0, length = columns.length; i < length; i++) {
                keys[index] = columns[i].key;
                index++;
            }

            return keys;
        }
    }

    /**
     * Looks up the item's views once at creation; the setBtn and item layouts are the two click
     * targets wired in onBindViewHolder.
     */
    public final static class PriorViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout setBtnLayout, itemLayout;
        private TextView stockNameText, stockCodeText, hsText, directionText, endDateText, priorText;

        public PriorViewHolder(View view) {
            super(view);
            this.itemLayout = (LinearLayout) view.findViewById(R.id.item);
            this.stockNameText = (TextView) view.findViewById(R.id.stockName);
            this.stockCodeText = (TextView) view.findViewById(R.id.stockCode);
            this.hsText = (TextView) view.findViewById(R.id.hs);
            this.directionText = (TextView) view.findViewById(R.id.direction);
            this.endDateText = (TextView) view.findViewById(R.id.endDate);
            this.priorText = (TextView) view.findViewById(R.id.prior);
            this.setBtnLayout = (LinearLayout) view.findViewById(R.id.setBtn);
        }
    }
}
