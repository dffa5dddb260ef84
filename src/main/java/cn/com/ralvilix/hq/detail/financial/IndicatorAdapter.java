/*
 * Lists the cells of one table section in a RecyclerView, showing each cell as a name and a value.
 * A cell's columnKey may carry a part after "@": the number there picks the row layout in
 * getItemViewType, and when splitLabel is set only the part before it is shown as the name.
 * section is assigned from outside, so the owner must call notifyDataSetChanged after changing it.
 * showLabel and showValue hide the name or the value text.
 */
package cn.com.ralvilix.hq.detail.financial;

import cn.com.ralvilix.hq.R;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import cn.com.ralvilix.f.f.cache.DataSet;
import cn.com.ralvilix.f.f.cache.ParcelableTable;

public final class IndicatorAdapter extends RecyclerView.Adapter {

    ParcelableTable.TableSection section;
    private boolean showLabel;
    private boolean showValue;
    private boolean splitLabel;

    public IndicatorAdapter(boolean showLabel, boolean showValue, boolean splitLabel) {
        this.showLabel = showLabel;
        this.showValue = showValue;
        this.splitLabel = splitLabel;
    }

    private ParcelableTable.TableCell getItem(int position) {
        // A negative position, a position at or past the cell count, or a missing section gives
        // null, so binding is skipped and the view type falls back to 0.
        if (position < 0 || section == null || position > section.cells.size()) return null;
        return position < section.cells.size() ? section.cells.get(position) : null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder rv, int position) {

        // The cast holds because onCreateViewHolder only ever creates an ItemHolder.
        ItemHolder holder = (ItemHolder)rv;

        ParcelableTable.TableCell data = getItem(position);
        if (data != null) {

            TextView nameView = holder.nameView;
            TextView valueView = holder.valueView;
            ParcelableTable.TableCell item = data;
            if (item != null) {
                //label
				if (nameView != null && item.columnKey != null) {
					String label = item.columnKey;
					nameView.setText(label);
				}

				//value
				if (valueView != null && item.value != null) {
                    String value = item.value.toString();
					valueView.setText(value);
				}
            }


            // Visibility is only ever switched off here; because the flags are fixed for the
            // adapter's life, every recycled holder ends up the same.
            if (!showLabel) {
                holder.nameView.setVisibility(View.INVISIBLE);
            }
            if (!showValue) {
                holder.valueView.setVisibility(View.INVISIBLE);
            }
            // When the split yields at least two parts, the first part replaces the full key that
            // was set as the name above.
            if (splitLabel) {
                ArrayList<String> values = DataSet.splitAll(data.columnKey, "@");
                if (values != null && values.size() > 1) {
                    holder.nameView.setText(values.get(0));
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 1 gets the lr item layout; every other type, including 0 for a missing or
        // non-numeric suffix, uses the default item layout.
        if (viewType == 1) view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_lr_item, parent, false);
        else view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_cwfxx_item, parent, false);

        return new ItemHolder(view, viewType, splitLabel);
    }

    @Override
    public final int getItemCount() {
        return section == null ? 0 : section.cells.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // the view type is encoded after "@" in the column key
        int viewType = 0;
        ParcelableTable.TableCell data = getItem(position);
        if (data != null) {
            ArrayList<String> values = DataSet.splitAll(data.columnKey, "@");
            if (values != null && values.size() > 1) {
                try {
                    // A second part of "1" gives type 1; a non-numeric part is caught and leaves
                    // the type at 0.
                    viewType = Integer.parseInt(values.get(1));
                } catch (NumberFormatException exp) {
                }
            }
        }

        return viewType;
    }

    public static final class ItemHolder extends RecyclerView.ViewHolder {

        private int viewType;
        TextView nameView;
        TextView valueView;

        public ItemHolder(View itemView, int viewType, boolean splitLabel) {
            super(itemView);

            this.viewType = viewType;
            nameView = (TextView) (itemView.findViewById(R.id.tvName));
            valueView = (TextView) (itemView.findViewById(R.id.tvValue));
            // Black name text applies only to split labels in rows that are not type 1.
            if (splitLabel && viewType != 1)
                nameView.setTextColor(Color.BLACK);
        }
    }
}
