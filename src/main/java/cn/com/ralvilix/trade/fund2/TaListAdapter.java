/*
 * Binds TA company rows to list items that show only the TA name, and reports the whole row to the
 * listener on click.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.Map;

public final class TaListAdapter extends BaseNestedAdapter {
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TaViewHolder viewHolder = (TaViewHolder) holder;
        // The row is narrowed to the TaField values, so only the TA name field can be bound.
        Map<String, QueryField> fieldMap = FieldMapUtil.filterFieldMap(getRow(position), TaField.getValues());
        FieldMapUtil.bindFieldByName(viewHolder.taNameView, fieldMap, TaField.TANAME.value);
        // The position is fixed at bind time, the click is debounced, and nothing happens without
        // a listener.
        viewHolder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (TaListAdapter.this.listener != null) {
                    TaListAdapter.this.listener.onRowsChanged(getRow(position));
                }
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View convertView = LayoutInflater.from(context).inflate(R.layout.openfund_ta_listitem, parent, false);
        return new TaViewHolder(convertView);
    }

    /**
     * Holds the single TA name view looked up when the item is inflated.
     */
    public static final class TaViewHolder extends RecyclerView.ViewHolder {
        private TextView taNameView;

        public TaViewHolder(View itemView) {
            super(itemView);
            taNameView = (TextView) itemView.findViewById(R.id.taName);
        }
    }
}
