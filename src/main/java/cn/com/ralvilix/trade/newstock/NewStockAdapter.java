/*
 * A RecyclerView adapter that lists IssueDetail items with a checkbox on each row. Items are
 * assigned straight to the items field, and selectedItems keeps the checked items apart from any
 * view. On every bind the row is filled from its item, fresh click and check listeners are
 * installed, and the checkbox state is restored from selectedItems. The listener hears about row
 * taps and about every selection change.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import cn.com.ralvilix.subscription.IssueDetail;
import cn.com.ralvilix.util.MarketLabels;

public final class NewStockAdapter extends RecyclerView.Adapter<NewStockAdapter.NewStockViewHolder> {

    /**
     * Package-private and assigned directly by callers. A null list counts as zero items.
     */
    ArrayList<IssueDetail> items;

    /**
     * Selection is kept per item, not per row view, so checked state survives holder recycling.
     * contains and remove match items by equals.
     */
    final ArrayList<IssueDetail> selectedItems = new ArrayList<>();

    public interface OnNewStockActionListener {
        void onItemClick(IssueDetail item);
        void onSelectionChanged();
    }

    OnNewStockActionListener listener;

    public NewStockAdapter(OnNewStockActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(final NewStockViewHolder holder, final int position) {
        IssueDetail item = getItem(position);
        if (item != null) {
            // The checkbox listener reads holder.item, so it always acts on the item now bound
            // rather than on one bound earlier.
            holder.item = item;

            holder.stockCodeTv.setText(item.subscribeCode);
            holder.stockNameTv.setText(item.name);
            holder.priceTv.setText(item.issuePrice);
            holder.yieldTv.setText(item.issuePe);
            holder.limitTv.setText(item.subscribeLimit);
            if (item.market != null) {
                MarketLabels.setMarketMark(holder.marketTypeTv, item.market);
            } else {
                // INVISIBLE keeps the label's space in the row layout.
                holder.marketTypeTv.setVisibility(View.INVISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time to fetch the item passed to
                    // onItemClick.
                    if (listener != null) listener.onItemClick(getItem(position));
                }
            });
            // The new listener replaces the one from the holder's previous bind before setChecked
            // below runs. So if restoring the state fires the listener, it updates the current
            // item and not a recycled one.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // Guards against duplicates when the box is set to checked for an item
                        // that is already selected.
                        if (!selectedItems.contains(holder.item))
                            selectedItems.add(holder.item);
                    } else {
                        selectedItems.remove(holder.item);
                    }
                    if (listener != null) listener.onSelectionChanged();
                }
            });

            // If this changes the box's state, the listener above fires and onSelectionChanged is
            // called during the bind.
            holder.checkBox.setChecked(selectedItems.contains(item));
        }
    }

    @Override
    public final NewStockViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newstock_sgz_list_item, viewGroup, false);
        return new NewStockViewHolder(view);
    }

    public final IssueDetail getItem(int position) {
        // No null or range check here. items must be set and the position must be within it.
        return items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static final class NewStockViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        private TextView stockCodeTv;
        private TextView stockNameTv;
        private TextView marketTypeTv;
        private TextView priceTv;
        private TextView yieldTv;
        private TextView limitTv;

        IssueDetail item;

        public NewStockViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            stockCodeTv = itemView.findViewById(R.id.stockCodeTv);
            stockNameTv = itemView.findViewById(R.id.stockNameTv);
            marketTypeTv = itemView.findViewById(R.id.marketTypeTv);
            priceTv = itemView.findViewById(R.id.priceTv);
            yieldTv = itemView.findViewById(R.id.sylTv);
            limitTv = itemView.findViewById(R.id.sgLimitTv);
        }
    }
}
