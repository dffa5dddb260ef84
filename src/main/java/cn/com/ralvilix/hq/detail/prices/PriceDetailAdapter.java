/*
 * Shows one row per StockField key, with the key's description and its formatted value taken from
 * the latest quote map. A row whose value is missing, or that has no map yet, shows "--" in black.
 * setQuoteValues replaces the map and rebinds everything, which also re-evaluates getItemCount, so
 * the last four rows of a ZGB list appear or vanish as ZGB_VALID changes. Every row shares one
 * click listener.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.hq.R;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.EnumMap;

public final class PriceDetailAdapter extends RecyclerView.Adapter {
    private StockField[] fieldKeys;
    private EnumMap<StockField, Object> quoteValues;
    private View.OnClickListener clickListener;

    public PriceDetailAdapter(StockField[] fieldKeys, View.OnClickListener clickListener) {
        this.fieldKeys = fieldKeys;
        this.clickListener = clickListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stockdetail_item, viewGroup, false);
        return new PriceItemHolder(view, clickListener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder itemViewHolder, int position) {
        PriceItemHolder holder = (PriceItemHolder)itemViewHolder;
        // Binding relies on getItemCount never reporting more rows than there are keys.
        StockField currentKey = position > fieldKeys.length ? null : fieldKeys[position];
        if (currentKey != null) {
            holder.nameView.setText(currentKey.desc);
            if (quoteValues == null) {
                holder.numView.setText("--");
                holder.numView.setTextColor(Color.BLACK);
            } else {
                if (quoteValues.get(currentKey) == null) {
                    holder.numView.setText("--");
                    holder.numView.setTextColor(Color.BLACK);
                } else {
                    // Formatting and colour come from ValueFormatter, with black as the fallback
                    // colour.
                    holder.numView.setText(ValueFormatter.formatCell(quoteValues, currentKey));
                    holder.numView.setTextColor(ValueFormatter.colorFor(quoteValues, currentKey, Color.BLACK));
                }
            }
        }
    }

    @Override
    public final int getItemCount() {
        int fundCount = 0;
        boolean hasFund = false;
        if (fieldKeys != null) {
            for (StockField k : fieldKeys) {
                if (k == StockField.ZGB) {
                    hasFund = true;
                    break;
                }
            }
        }
        // With ZGB in the list, the last four rows are only shown when ZGB_VALID is true
        if (hasFund) {
            // For fullQuoteFields (16 keys, ZGB at index 12) this gives 12 rows, hiding ZGB, ZMV,
            // LTGB and LTMV.
            fundCount = fieldKeys.length - 4;
            Object fundValid = quoteValues == null ? null : quoteValues.get(StockField.ZGB_VALID);
            // A missing or non-Boolean ZGB_VALID keeps the trimmed count.
            if (fundValid instanceof Boolean) {
                fundCount = ((Boolean)fundValid).equals(true) ? fieldKeys.length : fieldKeys.length -4;
            }
        } else {
            fundCount = fieldKeys.length;
        }
        return fundCount;
    }

    public final void setQuoteValues(EnumMap<StockField, Object> quoteValues) {
        // The array of keys is fixed, so only the shown values and the ZGB-dependent row count
        // change.
        this.quoteValues = quoteValues;
        notifyDataSetChanged();
    }

    public static final class PriceItemHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView numView;

        public PriceItemHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            // The listener is not told which field was tapped, since every row gets the same
            // instance.
            itemView.setOnClickListener(listener);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            numView = (TextView) itemView.findViewById(R.id.tvNum);
        }
    }
}
