/*
 * Binds stockholder records to rows that show the masked secuid and a status text. Only rows whose
 * amount is "0" get an arrow and forward clicks to the StockholderClickListener. The list stays
 * empty until update supplies records, and each update redraws every row.
 */
package cn.com.ralvilix.trade.gemtransfer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.trade2.RecordInfo;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public final class StockholderAdapter extends RecyclerView.Adapter {
    StockholderClickListener listener;
    ArrayList<RecordInfo> items;

    public StockholderAdapter(StockholderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.gemtransfer_stockholder_item, parent, false);

        return new StockholderViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        StockholderViewHolder viewHolder = (StockholderViewHolder) holder;
        final RecordInfo item = getItem(position);
        if (item == null)
            return;

        // The secuid is masked by TextFormatter, and the status text comes from the record's price
        // field.
        viewHolder.secuidText.setText(TextFormatter.maskString(item.secuid));
        viewHolder.statusText.setText(item.price);

        // Any other amount, null included, hides the arrow and clears the click listener, because
        // a recycled holder would otherwise keep an old row's listener.
        if (item.amount != null && item.amount.equals("0")) {
            viewHolder.rightArrow.setVisibility(View.VISIBLE);
            viewHolder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void dispatchClick(View v) {
                    if (listener != null) {
                        // The item is read again at click time from the position captured when the
                        // row was bound.
                        listener.onStockholderClick(getItem(position));
                    }
                }
            });
        } else {
            viewHolder.rightArrow.setVisibility(View.INVISIBLE);
            viewHolder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so getItem is never called before update.
        return items == null ? 0 : items.size();
    }

    void update(ArrayList<RecordInfo> items) {
        // Stores the given list as it is, without making a copy.
        this.items = items;
        notifyDataSetChanged();
    }

    RecordInfo getItem(int position) {
        return items.get(position);
    }

    /**
     * Looks up the row's three views once, so binding does no further lookups.
     */
    public static final class StockholderViewHolder extends RecyclerView.ViewHolder {
        TextView secuidText;
        TextView statusText;
        ImageView rightArrow;

        public StockholderViewHolder(View itemView) {
            super(itemView);
            secuidText = (TextView) itemView.findViewById(R.id.secuid);
            statusText = (TextView) itemView.findViewById(R.id.status);
            rightArrow = (ImageView) itemView.findViewById(R.id.rightArrow);
        }
    }

    public interface StockholderClickListener {
        void onStockholderClick(RecordInfo item);
    }
}
