/*
 * Lists the strings in items as RecyclerView rows, each row showing its string as text. A
 * debounced row click is forwarded to ItemClickListener with that string. Callers in the package
 * assign items directly; null means no rows.
 */
package cn.com.ralvilix.trade;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.widget.DebouncedClickListener;

public final class FuncListAdapter extends RecyclerView.Adapter {
    /**
     * Not copied; getItemCount and onBindViewHolder read it on each call.
     */
    String[] items;
    ItemClickListener listener;

    public FuncListAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FuncViewHolder funcHolder = (FuncViewHolder) holder;

        final String item = items[position];
        // A null entry leaves the recycled row's earlier text and click listener in place.
        if (item != null) {
            funcHolder.titleView.setText(item);

            // Each bind installs a listener that holds this row's string, so a recycled row
            // reports its current item.
            funcHolder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void dispatchClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_func_item, parent, false);

        return new FuncViewHolder(v);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.length;
    }

    public static final class FuncViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;

        public FuncViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.textTv);
        }
    }
    public interface ItemClickListener {
        void onItemClick(String name);
    }
}
