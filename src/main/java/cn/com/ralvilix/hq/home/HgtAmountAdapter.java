/*
 * Shows up to four quota figures as name and amount pairs, all taken from the first row of a query
 * result. populate turns that row into AmountItem entries and is called both from the constructor
 * and by RankPresenter when fresh rows arrive. This adapter does not extend BaseStockAdapter, so
 * populate is its only update path, and the caller must notify the adapter afterwards.
 */
package cn.com.ralvilix.hq.home;

import cn.com.ralvilix.hq.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.ArrayList;
import java.util.EnumMap;

public final class HgtAmountAdapter extends RecyclerView.Adapter {

    /**
     * Reused across populate calls: it is created once and then cleared, so it is never null after
     * construction.
     */
    private ArrayList<AmountItem> items;

    public static final class AmountViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView amountView;

        public AmountViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.nameTv);
            amountView = (TextView) itemView.findViewById(R.id.amountTv);
        }
    }

    public HgtAmountAdapter(ArrayList<EnumMap<StockField, Object>> dc) {
        populate(dc);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AmountViewHolder vh = (AmountViewHolder) holder;
        AmountItem item = items.get(position);
        if (item != null) {
            vh.nameView.setText(item.name);
            // The amount is truncated to a long before formatting, so 1234.9 becomes 1234.
            vh.amountView.setText(ValueFormatter.formatAmount(item.amount.longValue()));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_hgt_restamount_item, parent, false);
        return new AmountViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Plain holder that pairs a fixed label with its raw numeric value.
     */
    private static final class AmountItem {
        public String name;
        public Number amount;
    }

    /**
     * Only dc.get(0) is read and any further rows are ignored. A null or empty dc leaves the list
     * empty, so no cells are shown.
     */
    final void populate(ArrayList<EnumMap<StockField, Object>> dc) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        if (dc != null && dc.size() > 0) {
            EnumMap<StockField, Object> map = dc.get(0);
            // Each of the four fields is added only when its value is a Number, always in the same
            // order, so a missing field moves the following cells up. With all four present, the
            // 2-column grid set by RankPresenter shows two rows.
            Object value = map.get(StockField.HGTED_HGT);
            if (value != null && value instanceof Number) {
                AmountItem item = new AmountItem();
                item.name = "沪港通初始额度";
                item.amount = (Number) value;
                items.add(item);
            }

            value = map.get(StockField.SGT_INITED);
            if (value != null && value instanceof Number) {
                AmountItem item = new AmountItem();
                item.name = "深港通初始额度";
                item.amount = (Number) value;
                items.add(item);
            }

            value = map.get(StockField.HGTED_GGT);
            if (value != null && value instanceof Number) {
                AmountItem item = new AmountItem();
                item.name = "沪港通日中剩余额度";
                item.amount = (Number) value;
                items.add(item);
            }

            value = map.get(StockField.SGT_LEFTED);
            if (value != null && value instanceof Number) {
                AmountItem item = new AmountItem();
                item.name = "深港通日中剩余额度";
                item.amount = (Number) value;
                items.add(item);
            }
        }
    }
}
