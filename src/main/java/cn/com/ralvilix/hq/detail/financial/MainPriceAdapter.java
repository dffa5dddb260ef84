/*
 * Recycler adapter that shows each DataSet row as a name/value pair built from its first two
 * cells, using one fixed row layout.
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

public final class MainPriceAdapter extends RecyclerView.Adapter<MainPriceAdapter.MainPriceHolder> {

    /**
     * Assigned directly by MainBusinessItem.bind; while it is null the list has no items, so
     * onBindViewHolder is never reached.
     */
    DataSet dataSet;

    @Override
    public final void onBindViewHolder(MainPriceHolder holder, int position) {
        DataSet.Row row = dataSet.getRow(position);
        // Rows with fewer than two cells are skipped, so a recycled holder keeps its previous
        // text.
        if (row != null && row.size() >= 2) {
            QuoteTextBinder.bindValue(row.getCell(0), null, holder.nameView);
            QuoteTextBinder.bindValue(row.getCell(1), null, holder.valueView);
        }
    }

    @Override
    public final MainPriceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Ignores viewType; every row uses the same layout.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_zyjg_item, parent, false);
        return new MainPriceHolder(view);
    }

    @Override
    public final int getItemCount() {
        // Counts all rows of the set, so row 0 appears here as well as in the section header.
        return dataSet == null ? 0 : dataSet.getCount();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public static final class MainPriceHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView valueView;
        View backView;

        public MainPriceHolder(View itemView) {
            super(itemView);
            backView = itemView.findViewById(R.id.back);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            valueView = (TextView) itemView.findViewById(R.id.tvValue);
        }
    }
}
