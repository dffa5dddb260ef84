/*
 * Shows one row per rights item, with the masked security account and either an on/off toggle or a
 * status text. Status "2" or "3" makes a row switchable and shows the toggle, checked only for
 * "2"; any other status, including null, hides the toggle and shows statusDesc. Toggle clicks go
 * through RightClickListener to switchListener.
 */
package cn.com.ralvilix.trade.ttl;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.ralvilix.orderquery.OrderStatusItem;
import cn.com.ralvilix.util.TextFormatter;

import java.util.ArrayList;

public final class RightsAdapter extends RecyclerView.Adapter {
    /**
     * Assigned from outside the class; while null, getItemCount returns 0, so binding never reads
     * it.
     */
    ArrayList<OrderStatusItem> rights;
    OnRightSwitchListener switchListener;

    public RightsAdapter(OnRightSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        RightViewHolder holder = (RightViewHolder)_holder;
        OrderStatusItem item = this.rights.get(position);
        holder.secuidText.setText(TextFormatter.maskString(item.secuId));

        // Status "2" shows a checked toggle, "3" an unchecked one, and "1" hides the toggle and
        // shows the description.
        boolean switchable = item.status != null && (item.status.equals("2") || item.status.equals("3"));

        if (switchable) {
            holder.openToggle.setVisibility(View.VISIBLE);
            holder.openToggle.setChecked(item.status != null && item.status.equals("2"));
            holder.statusDescText.setVisibility(View.GONE);
        } else {
            holder.openToggle.setVisibility(View.GONE);
            holder.statusDescText.setVisibility(View.VISIBLE);
            holder.statusDescText.setText(item.statusDesc);
        }

        // The listener is attached on every bind, even when the toggle is hidden, so it always
        // carries the item currently bound.
        holder.openToggle.setOnClickListener(new RightClickListener(this, item));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ttl_rightlist_item, viewGroup, false);
        RecyclerView.ViewHolder viewHolder = new RightViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public final int getItemCount() {
        return this.rights != null ? this.rights.size() : 0;
    }

    public static final class RightViewHolder extends RecyclerView.ViewHolder {
        TextView secuidText;
        TextView statusDescText;
        ToggleButton openToggle;

        private RightViewHolder(View itemView) {
            super(itemView);
            this.secuidText = (TextView) itemView.findViewById(R.id.secuidTv);
            this.statusDescText = (TextView) itemView.findViewById(R.id.statusDescTv);
            this.openToggle = (ToggleButton) itemView.findViewById(R.id.openTb);
        }
    }
}
