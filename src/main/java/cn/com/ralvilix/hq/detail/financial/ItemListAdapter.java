/*
 * Recycler adapter that shows one list item per DataSet row, writing the first columnCount cells
 * into TextViews tagged "0", "1", and so on in each row layout.
 */
package cn.com.ralvilix.hq.detail.financial;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.f.cache.DataSet;
import cn.com.ralvilix.hq.detail.QuoteTextBinder;

public final class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ColumnHolder> {

    /**
     * Set directly by the owning section before notifyDataSetChanged; null means an empty list.
     */
    DataSet dataSet;
    private int layoutRes;
    private int columnCount;

    public ItemListAdapter(int layout, int columnCount) {
        this.layoutRes = layout;
        this.columnCount = columnCount;
    }

    @Override
    public final void onBindViewHolder(ColumnHolder holder, int position) {
        DataSet.Row row = dataSet.getRow(position);
        // A row that is null or has fewer than columnCount cells is left unbound, so a recycled
        // holder keeps the text of the row it showed before.
        if (row != null && row.size() >= columnCount) {
            for (int i = 0; i < columnCount; i++) {
                QuoteTextBinder.bindValue(row.getCell(i), null, holder.columns[i]);
            }
        }
    }

    @Override
    public final ColumnHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ColumnHolder(view, columnCount);
    }

    @Override
    public final int getItemCount() {
        return dataSet == null ? 0 : dataSet.getCount();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public static final class ColumnHolder extends RecyclerView.ViewHolder {
        TextView[] columns;

        public ColumnHolder(View itemView, int columnCount) {
            super(itemView);
            this.columns = new TextView[columnCount];
            for (int i = 0; i < columnCount; i++) {
                // Columns are found by tag, so a layout with fewer tagged views leaves null
                // entries, which are then passed to the binder.
                columns[i] = (TextView) itemView.findViewWithTag(String.valueOf(i));
            }
        }
    }
}
