/*
 * RecyclerView adapter that lists shareholder account rows, each with a masked account id and its
 * status text, and reports taps to OpenStockItemListener. The list lives in the package-visible
 * items field, which this class never assigns; while it is null, getItemCount returns 0 and no
 * rows are bound.
 */
package cn.com.ralvilix.trade.business;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.agreement.SecuStatusItem;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public final class OpenStockAdapter extends RecyclerView.Adapter<OpenStockAdapter.OpenStockViewHolder> {
    public interface OpenStockItemListener {
        void onItemClick(SecuStatusItem statusItem);
    }

    ArrayList<SecuStatusItem> items;
    OpenStockItemListener listener;

    public OpenStockAdapter(OpenStockItemListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(OpenStockViewHolder holder, final int position) {
        final SecuStatusItem statusItem = getItem(position);
        if (statusItem == null)
            return;
        // A secuSeq of "0" gets a suffix after the masked id, "1" shows the masked id alone, and
        // any other value leaves the text empty.
        if (statusItem.secuSeq.equals("0"))
            holder.secuidText.setText(TextFormatter.maskString(statusItem.secuId)+" (主股东)");
        else if (statusItem.secuSeq.equals("1"))
            holder.secuidText.setText(TextFormatter.maskString(statusItem.secuId));
        else
            holder.secuidText.setText("");
        holder.statusText.setText(statusItem.statusText);
        // A new listener is set on every bind, replacing the one from the row's previous position.
        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View v) {
                if (listener != null)
                    listener.onItemClick(getItem(position));
            }
        });
    }

    @Override
    public final OpenStockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.openst_item, parent, false);
        return new OpenStockViewHolder(view);
    }

    final SecuStatusItem getItem(int position) {
        // Reads directly from items, without a null or range check.
        return items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static final class OpenStockViewHolder extends RecyclerView.ViewHolder {
        TextView secuidText;
        TextView statusText;

        public OpenStockViewHolder(View itemView) {
            super(itemView);
            secuidText = itemView.findViewById(R.id.secuid);
            statusText = itemView.findViewById(R.id.status);
        }
    }
}
