/*
 * Turns two parallel string arrays into RecyclerView rows. The labels array alone sets the row
 * count, and row i shows labels[i] next to values[i]. setData replaces both arrays and refreshes
 * the whole list.
 */
package cn.com.ralvilix.trade.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;

public final class DualListAdapter extends RecyclerView.Adapter {

    public static final class DualListViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView valueView;

        public DualListViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.fieldDescTv);
            valueView = (TextView) itemView.findViewById(R.id.fieldValueTv);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only DualListViewHolder.
        DualListViewHolder dlViewHolder = ((DualListViewHolder) holder);
        dlViewHolder.titleView.setText(labels[position]);
        if (values != null) {
            // When values is shorter than labels, the extra rows get a blank value; when values is
            // null the value view is not touched at all.
            if (position < values.length) {
                dlViewHolder.valueView.setText(values[position]);
            } else {
                dlViewHolder.valueView.setText(null);
            }
            // measure(0, 0) uses unspecified specs, so the title reports its natural width. The
            // value's left padding is that width plus the horizontal margin, so the value text
            // starts just past the title.
            dlViewHolder.titleView.measure(0, 0);
            final int margin = dlViewHolder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.global_horizontal_margin);
            dlViewHolder.valueView.setPadding(margin + dlViewHolder.titleView.getMeasuredWidth(), 0, 0, 0);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_widget_duallist_item, parent, false);
        return new DualListViewHolder(itemView);
    }

    private String[] labels;
    private String[] values;
    public final void setData(String[] labels, String[] values) {
        this.labels = labels;
        this.values = values;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // Null labels mean an empty list.
        return labels == null ? 0 : labels.length;
    }
}
