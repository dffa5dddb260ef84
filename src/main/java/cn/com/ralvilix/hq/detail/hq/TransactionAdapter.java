/*
 * Adapts a list of PriceBar trades to rows with time, rate, volume and an optional count column.
 * TransactionFragment writes items, previousClose, lotSize and precision directly and then calls
 * notifyDataSetChanged, and getView hands each bar with those values to QuoteTextBinder for
 * formatting.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.f.f.cache.PriceBar;
import cn.com.ralvilix.hq.detail.QuoteTextBinder;

import java.util.List;

public final class TransactionAdapter extends BaseAdapter {
    List<PriceBar> items;
    private final LayoutInflater inflater;
    private boolean showCount;
    /**
     * Previous close, lot size and precision are shared by all rows and take effect on the next
     * notifyDataSetChanged.
     */
    float previousClose;
    int lotSize, precision;

    public TransactionAdapter(Context context, boolean showCount) {
        inflater = LayoutInflater.from(context);
        this.showCount = showCount;
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        // A position at or past the end yields null, which getView renders as an empty row.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TransactionViewHolder holder;
        // Recycled rows carry their holder in the view tag; fresh rows are inflated and tagged
        // once.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stock_transaction_detail_item, parent, false);
            holder = new TransactionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TransactionViewHolder) convertView.getTag();
        }
        if (showCount) {
            holder.countView.setVisibility(View.VISIBLE);
        } else {
            holder.countView.setVisibility(View.GONE);
        }
        PriceBar bar = (PriceBar) getItem(position);
        if (bar != null) {
            QuoteTextBinder.bindQuote(bar, holder.timeView, holder.rateView, holder.volumeView, holder.countView, previousClose, lotSize, precision);
        } else {
            // Texts are cleared so a recycled row does not keep the previous trade's values.
            holder.timeView.setText(null);
            holder.rateView.setText(null);
            holder.volumeView.setText(null);
            holder.countView.setText(null);
        }
        return convertView;
    }

    /**
     * Holds the four text cells looked up once per inflated row.
     */
    private static final class TransactionViewHolder {
        public final TextView timeView;
        public final TextView rateView;
        public final TextView volumeView;
        public final TextView countView;

        public TransactionViewHolder(View view) {
            timeView = (TextView) view.findViewById(R.id.time);
            rateView = (TextView) view.findViewById(R.id.rate);
            volumeView = (TextView) view.findViewById(R.id.volume);
            countView = (TextView) view.findViewById(R.id.count);
        }
    }

}
