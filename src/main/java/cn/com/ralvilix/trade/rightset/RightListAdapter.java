/*
 * Lists rights, each as a name with a toggle that reflects whether it is granted, and reports
 * toggle taps to a listener. setItems swaps the backing list and redraws every row. A null list
 * shows nothing because getItemCount then returns zero.
 */
package cn.com.ralvilix.trade.rightset;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.ralvilix.trade.right.RightItem;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.List;

public final class RightListAdapter extends RecyclerView.Adapter {

    public void setItems(List<RightItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public RightListAdapter(OnRightCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    final public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context c = parent.getContext();
        View view = LayoutInflater.from(c).inflate(R.layout.trade_rightset_rightlistitem, parent, false);
        return new RightItemHolder(view);
    }

    @Override
    final public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RightItemHolder rh = (RightItemHolder) holder;
        RightItem item;
        // A position outside the list binds nothing, and the holder keeps its previous text and
        // toggle state.
        if (position >= 0 && position < getItemCount()) {
            item = items.get(position);
        } else {
            item = null;
        }

        if (item == null)
            return;

        rh.nameView.setText(item.rightName);
        rh.checkBox.setChecked(item.granted);
        // Measuring with zero (unspecified) specs gives the toggle's natural width before layout.
        // The name's right padding becomes the horizontal margin plus that width, which keeps the
        // text out from under the toggle.
        rh.checkBox.measure(0, 0);
        int margin = rh.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.global_horizontal_margin);
        rh.nameView.setPadding(0, 0, margin + rh.checkBox.getMeasuredWidth(), 0);
        // A new debounced listener is attached on each bind and captures this item, so a recycled
        // holder reports the item it currently shows.
        rh.checkBox.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (listener != null)
                    listener.onItemChecked(item);
            }
        });
    }

    @Override
    final public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private List<RightItem> items;

    public final static class RightItemHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ToggleButton checkBox;

        public RightItemHolder(View view) {
            super(view);

            this.nameView = (TextView) view.findViewById(R.id.rightNameTv);
            this.checkBox = (ToggleButton) view.findViewById(R.id.openCb);
        }
    }

    public interface OnRightCheckedListener {
        void onItemChecked(RightItem item);
    }

    /**
     * Set only in the constructor; when it is null, taps are ignored.
     */
    OnRightCheckedListener listener;
}
