/*
 * A ListView adapter over rows held as EnumMaps keyed by FieldKey. setRows swaps in a new list and
 * refreshes the list. getView asks the subclass for an item view and a holder the first time a
 * view is needed, keeps the holder in the view's tag, and on each later bind reuses that holder to
 * fill the view from the row at that position.
 */
package cn.com.ralvilix.trade.newstock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.List;

import cn.com.ralvilix.f.l.request.FieldKey;

public abstract class MapListAdapter extends BaseAdapter {

    protected List<EnumMap<FieldKey, Object>> rows;

    private EnumMap<FieldKey, Object> getRow(int position) {
        // With no rows set this returns null. Otherwise a position outside the list throws.
        return rows == null ? null : rows.get(position);
    }

    protected abstract View inflateItemView(ViewGroup parent);

    protected abstract MapItemViewHolder createViewHolder(View view);

    protected abstract class MapItemViewHolder {
        protected View itemView;

        public MapItemViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * A missing key or a null value shows "--". Any other value shows its toString text.
         */
        protected static void setTextOrDash(EnumMap<FieldKey, Object> row, FieldKey key, TextView to) {
            Object v = row.get(key);
            if (v == null) {
                to.setText("--");
            } else {
                to.setText(v.toString());
            }
        }

        public abstract void bind(EnumMap<FieldKey, Object> row);
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int i) {
        return getRow(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable when rows change.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only new views get a holder. Recycled views already carry one in their tag, which is
        // read back below.
        if (view == null) {
            view = inflateItemView(viewGroup);
            final MapItemViewHolder holder = createViewHolder(view);
            view.setTag(holder);
        }
        MapItemViewHolder holder = (MapItemViewHolder) view.getTag();
        holder.bind(getRow(i));

        return view;
    }

    public final void setRows(List<EnumMap<FieldKey, Object>> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }
}
