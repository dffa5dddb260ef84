/*
 * Shows label/value pairs from a String[][], one row per inner array. Package code sets rows
 * directly and must call notifyDataSetChanged after changing it. With exactly one row, the label
 * is hidden.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


public final class SgDetailAdapter extends RecyclerView.Adapter {
    /**
     * Each inner array holds a label at 0 and a value at 1; a missing, null or empty value shows
     * as "--".
     */
    String[][] rows;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SgDetailViewHolder holder = (SgDetailViewHolder) viewHolder;
        String[] row = rows[i];
        // A null row is skipped, so the holder keeps whatever it last showed.
        if (row == null) {
            return;
        }

        if (row.length > 0) {
            holder.labelView.setText(row[0]);
        }
        if (row.length > 1) {
            holder.valueView.setText(row[1] == null || row[1].length() == 0 ? "--" : row[1]);
        } else {
            holder.valueView.setText("--");
        }
        // Only when the whole list has one row is the label hidden, leaving just the value.
        if (getItemCount() == 1) {
            holder.labelView.setVisibility(View.GONE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newstock_sgdetail_item, viewGroup, false);
        return new SgDetailViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return rows == null ? 0 : rows.length;
    }

    public static final class SgDetailViewHolder extends RecyclerView.ViewHolder {

        private TextView labelView;
        private TextView valueView;

        public SgDetailViewHolder(View view) {
            super(view);
            labelView = (TextView) view.findViewById(R.id.labelTv);
            valueView = (TextView) view.findViewById(R.id.valueTv);
        }
    }
}
