/*
 * Binds each row of a ProductInfoQuery to a title and a check box, reading the "type" and "title"
 * values by position. The answered array gives each box its tick and is only read here. Ticks and
 * taps go to AdapterCallback with the holder's adapter position at the time of the event. Since
 * binding restores the box from answered, a tick lasts past a rebind only if the callback records
 * it there. With no query result, there are no rows.
 */
package cn.com.ralvilix.trade.otc;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.ralvilix.otc.ProductInfoQuery;
import cn.com.ralvilix.trade.R;

/**
 * The agreements and questions of an OTC purchase, one row each. A row opens its item; the box of
 * an agreement (types T, W and P) ticks it in place.
 */
public final class OtcProductInfoAdapter extends RecyclerView.Adapter<OtcProductInfoAdapter.ItemHolder> {
    /**
     * Positions come from getAdapterPosition when the event happens, so after the list changes
     * they can differ from the position the row was bound at.
     */
    public interface AdapterCallback {
        void onItemSelected(int pos);

        void onNumber(int pos);

        void onAnswerChanged(int pos, boolean checked);
    }

    private final Context context;
    private final ProductInfoQuery items;
    private final boolean[] answered;
    private final AdapterCallback callback;

    public OtcProductInfoAdapter(Context context, ProductInfoQuery items, boolean[] answered, AdapterCallback callback) {
        this.context = context;
        this.items = items;
        this.answered = answered;
        this.callback = callback;
    }

    /**
     * Null, lowercase or any other type gives false, and that disables the row's box.
     */
    static boolean checkable(String type) {
        return "T".equals(type) || "W".equals(type) || "P".equals(type);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.otc_product_info_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final String type = items.getValueAt(position, "type");
        holder.title.setText(items.getValueAt(position, "title"));
        // The old listener is removed before setChecked, so restoring a recycled box does not
        // report a change to onAnswerChanged.
        holder.check.setOnCheckedChangeListener(null);
        // A null array, or a position past its end, shows an unticked box; for example, position 4
        // with a 3-element array.
        holder.check.setChecked(answered != null && position < answered.length && answered[position]);
        holder.check.setEnabled(checkable(type));
        holder.check.setOnCheckedChangeListener((button, checked) -> callback.onAnswerChanged(holder.getAdapterPosition(), checked));
        // A tap opens the item (an agreement to read and accept, or its questions); its box ticks
        // it directly.
        holder.itemView.setOnClickListener(v -> callback.onItemSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // The count is the result's rowCount, so getValueAt is only asked for positions below it.
        return items.result == null ? 0 : items.result.rowCount;
    }

    static final class ItemHolder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView title;

        ItemHolder(View view) {
            super(view);
            check = (CheckBox) view.findViewById(R.id.checkBox);
            title = (TextView) view.findViewById(R.id.title);
        }
    }
}
