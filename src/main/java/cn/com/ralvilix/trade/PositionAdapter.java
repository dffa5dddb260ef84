/*
 * Shows held positions in a RecyclerView, one row per Position. The owner passes a list through
 * setItems, which keeps that list and rebinds every row. onCreateViewHolder inflates a row and
 * sends its clicks to the listener given at construction. onBindViewHolder hands the item at each
 * position to PositionViewHolder.bind, which fills the texts and picks a gain, loss or neutral
 * colour for the profit views and the price.
 */
package cn.com.ralvilix.trade;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.ArrayList;

public final class PositionAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list itself, not a copy; null counts as empty in getItemCount and
     * onBindViewHolder.
     */
    ArrayList<Position> items;
    final OnStockItemClickListener listener;

    public PositionAdapter(final OnStockItemClickListener l) {
        super();
        listener = l;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null list or a position past the end binds null, which blanks every text in the row.
        final Position item = (items == null || position >= items.size()) ? null : items.get(position);
        final PositionViewHolder vh = (PositionViewHolder) holder;
        vh.bind(item);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.trade_position_item, parent, false);
        final PositionViewHolder holder = new PositionViewHolder(v);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The position is read when the click happens, not when the holder is created, so
                // a recycled holder reports the item it shows now; NO_POSITION means the row has
                // no current place in the data, so the click is dropped.
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onStockClick(items.get(position));
            }
        });
        return holder;
    }

    @Override
    public final int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    public final void setItems(ArrayList<Position> items) {
        this.items = items;
        // Every row is rebound, because no per-item change is worked out.
        notifyDataSetChanged();
    }

    public static class PositionViewHolder extends RecyclerView.ViewHolder {

        private final TextView stockNameView, stockCodeView, marketValueView, ykValueView, ykPercentView, costPriceView, availableView, balanceView, priceView;
        /**
         * Chosen once per holder from the settings at construction, so a changed colour mode only
         * shows on holders created afterwards.
         */
        private final int upColor, downColor, textColor;

        public PositionViewHolder(View v) {
            super(v);
            stockNameView = (TextView) v.findViewById(R.id.stockName);
            stockCodeView = (TextView) v.findViewById(R.id.stockCode);
            marketValueView = (TextView) v.findViewById(R.id.marketValue);
            ykValueView = (TextView) v.findViewById(R.id.ykValue);
            ykPercentView = (TextView) v.findViewById(R.id.ykPercent);
            costPriceView = (TextView) v.findViewById(R.id.cc);
            availableView = (TextView) v.findViewById(R.id.ky);
            balanceView = (TextView) v.findViewById(R.id.cb);
            priceView = (TextView) v.findViewById(R.id.price);
            final Context context = v.getContext();
            // Neutral colour from the current theme; it is also used when the mode gives no gain
            // colouring and when the income is zero.
            textColor = ResUtil.getAttrColor(context, R.attr.global_text_color_primary);
            final int upDownMode = SettingsHolder.getTradePreferences().profitColorMode;
            // 1: red for gains, 2: green for gains, otherwise no colouring
            switch (upDownMode) {
                case 1:
                    upColor = ResUtil.getAttrColor(context, R.attr.global_stock_color_zd_red);
                    downColor = ResUtil.getAttrColor(context, R.attr.global_stock_color_zd_green);
                    break;
                case 2:
                    downColor = ResUtil.getAttrColor(context, R.attr.global_stock_color_zd_red);
                    upColor = ResUtil.getAttrColor(context, R.attr.global_stock_color_zd_green);
                    break;
                default:
                    upColor = downColor = textColor;
            }
        }

        public final void bind(Position item) {
            if (item == null) {
                stockNameView.setText(null);
                stockCodeView.setText(null);
                marketValueView.setText(null);
                ykValueView.setText(null);
                ykPercentView.setText(null);
                costPriceView.setText(null);
                availableView.setText(null);
                balanceView.setText(null);
                priceView.setText(null);
            } else {
                stockCodeView.setText(item.stockCode);
                stockNameView.setText(item.stockName);
                marketValueView.setText(item.marketValue);
                // Texts are copied as given; the view with id cb shows profitPrice, and the views
                // with ids cc and ky show stockQty and stockAvl as decimal strings.
                balanceView.setText(item.profitPrice);
                costPriceView.setText(String.valueOf(item.stockQty));
                availableView.setText(String.valueOf(item.stockAvl));
                ykValueView.setText(item.proIncome);
                ykPercentView.setText(item.profitRatio);
                // A proIncome that is null or not a number leaves income at 0, so both profit
                // views take textColor; with mode 1, "-12.5" gives downColor and "3" gives
                // upColor.
                float income = 0f;
                try {
                    income = Float.parseFloat(item.proIncome);
                } catch (Exception ignore) {
                }
                final int color = (income > 0) ? upColor : ((income < 0) ? downColor : textColor);
                ykValueView.setTextColor(color);
                ykPercentView.setTextColor(color);
                try {
                    // A last price of exactly 0 shows "--" instead of a number; otherwise the
                    // price is coloured by its change from prevClose, e.g. last 10.5 against
                    // prevClose 10.2 passes 0.3 to ValueFormatter.colorForChange.
                    final Float last = Float.valueOf(item.lastPrice);
                    if (Float.valueOf(0).equals(last)) {
                        priceView.setText("--");
                    } else {
                        final Float prevClose = Float.valueOf(item.prevClose);
                        priceView.setText(item.lastPrice);
                        priceView.setTextColor(ValueFormatter.colorForChange(last - prevClose));
                    }
                } catch (NumberFormatException e) {
                    priceView.setText(item.lastPrice);
                    priceView.setTextColor(ValueFormatter.colorForChange(0));
                }
            }
        }
    }

}
