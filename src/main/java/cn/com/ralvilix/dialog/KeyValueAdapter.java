/*
 * Turns two parallel string arrays into RecyclerView rows, one per key, each showing the key and
 * then the value indented just past it. The keys array decides the row count. The values array may
 * be null or shorter, and missing entries show as empty.
 */
package cn.com.ralvilix.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;

public final class KeyValueAdapter extends RecyclerView.Adapter {
    /**
     * The arrays are matched by index and kept as passed in.
     */
    private String[] keys, values;

    public KeyValueAdapter(final String[] keys, final String[] values) {
        this.keys = keys;
        this.values = values;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;

        final String key = this.keys[position];
        // Null or empty keys are set to blank, so a recycled row never keeps an earlier key.
        if (key != null && key.length() > 0)
            holder.keyView.setText(key);
        else
            holder.keyView.setText("");

        String value = "";
        // A missing or empty value leaves the value view empty. The one exception is the
        // stockHolder key, which shows the noStockHolder string.
        if (values != null && position < values.length)
            value = values[position];
        if (value != null && value.length() > 0)
            holder.valueView.setText(value);
        else if (key != null && key.equals(holder.itemView.getContext().getString(R.string.stockHolder)))
            holder.valueView.setText(holder.itemView.getContext().getString(R.string.noStockHolder));
        else
            holder.valueView.setText("");

        // indent the value past the measured key width
        holder.keyView.measure(0, 0);
        // measure(0, 0) asks for the key's natural width with no constraints. For example, a key
        // 120 px wide and a 16 px margin give the value a left padding of 136 px.
        final int padding = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.global_horizontal_margin);
        holder.valueView.setPadding(padding + holder.keyView.getMeasuredWidth(), 0, 0, 0);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.confirm_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        // A null keys array gives zero rows.
        return keys != null ? keys.length : 0;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    protected final class ViewHolder extends RecyclerView.ViewHolder {
        TextView keyView, valueView;

        public ViewHolder(final View view) {
            super(view);

            keyView = view.findViewById(R.id.keyTv);
            valueView = view.findViewById(R.id.valueTv);
        }
    }
}
