/*
 * Binds a list of StockQuote alerts to rows showing name, code, target price with its direction,
 * and an end time for alerts that are no longer active. Each row's ViewHolder remembers its
 * position, so its delete button reports the current item to the OnItemDeleteListener given at
 * construction. setItems replaces the list and refreshes the views.
 */
package cn.com.ralvilix.hq.stockwarn;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockQuote;
import cn.com.ralvilix.hq.R;

import java.util.ArrayList;

public final class StockWarnListAdapter extends BaseAdapter {
    public ArrayList<StockQuote> items;
    private OnItemDeleteListener listener;

    public StockWarnListAdapter(OnItemDeleteListener listener) {
        this.listener = listener;
    }

    public StockQuote getItemAt(int position) {
        // Returns null when no list is set; an out-of-range position throws from ArrayList.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a holder is made once per inflated view, and its position is
        // overwritten on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_warn_my_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;

        StockQuote item = getItemAt(position);
        holder.nameView.setText(item.stockName);
        holder.codeView.setText(item.stockCode);

        // Only direct "1" counts as a rise; null or any other value is shown as a fall.
        boolean isUp = item.direct != null && item.direct.equals("1");

        if (isUp) {
            holder.priceView.setText("股价上涨到 " + item.price + "元");
        } else {
            holder.priceView.setText("股价下跌到 " + item.price + "元");
        }

        // Active alerts hide the time and centre the price vertically; the others show endTime,
        // with the price at the bottom.
        if (item.isActive()) {
            holder.timeView.setVisibility(View.GONE);
            holder.priceView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(item.endTime);
            holder.priceView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        }

        return convertView;
    }

    public void setItems(ArrayList<StockQuote> items) {
        // Keeps the given list itself, so later changes to it appear after the next notify.
        this.items = items;
        notifyDataSetChanged();
    }

    public interface OnItemDeleteListener {
        void onDeleteItem(int position, StockQuote record);
    };

    protected final class ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView codeView;
        TextView priceView;
        TextView timeView;
        int position;

        public ViewHolder(View root) {
            nameView = (TextView) root.findViewById(R.id.stockName);
            codeView = (TextView) root.findViewById(R.id.stockCode);
            priceView = (TextView) root.findViewById(R.id.price);
            timeView = (TextView) root.findViewById(R.id.time);
            root.findViewById(R.id.delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the position from the row's latest bind, so a recycled row deletes the item it
            // currently shows.
            StockQuote item = getItemAt(position);
            listener.onDeleteItem(position, item);
        }
    }
}
