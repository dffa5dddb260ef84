/*
 * Recycler adapter that lists the cells of a single DataSet row, one list item per cell, passing
 * each cell to QuoteTextBinder with the item's name and value views.
 */
package cn.com.ralvilix.hq.detail.financial;

import cn.com.ralvilix.hq.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.f.cache.DataSet;
import cn.com.ralvilix.hq.detail.QuoteTextBinder;

public final class SubItemAdapter extends RecyclerView.Adapter<SubItemAdapter.SubItemHolder> {

    /**
     * Assigned directly by FinanceItem.bind; null gives an empty list.
     */
    DataSet.Row row;
    private int layoutRes;
    private boolean showMore;

    public SubItemAdapter(int layout, boolean showMore) {
        this.layoutRes = layout;
        this.showMore = showMore;
    }

    @Override
    public final void onBindViewHolder(SubItemHolder holder, int position) {
        DataSet.Cell cell = null;
        if (position >= 0 && row != null && position <= row.size()) {
            cell = row.getCell(position);
        }
        // A cell that resolves to null leaves the holder's views as they were.
        if (cell != null) {
            QuoteTextBinder.bindValue(cell, holder.nameView, holder.valueView);
        }
    }

    @Override
    public final SubItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item uses the layout given by the owning section, e.g. stock_gsjj_item or
        // stock_cwfxx_item from StockInfoFragment.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new SubItemHolder(view);
    }

    @Override
    public final int getItemCount() {
        // One list item per cell of the row, so a row of 5 cells gives 5 items.
        return row == null ? 0 : row.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public static final class SubItemHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView valueView;
        View backView;

        public SubItemHolder(View itemView) {
            super(itemView);
            backView = itemView.findViewById(R.id.back);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            valueView = (TextView) itemView.findViewById(R.id.tvValue);
        }
    }
}
