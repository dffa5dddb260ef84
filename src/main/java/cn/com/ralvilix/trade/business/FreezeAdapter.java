/*
 * Lists fund accounts, each with a toggle showing whether it is frozen, and reports toggle taps to
 * a FreezeItemListener. The owner sets items directly and then calls notifyDataSetChanged. Each
 * view holder remembers the position it was last bound to, so its click handler can look up the
 * item.
 */
package cn.com.ralvilix.trade.business;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.f.l.agreement.FreezeInfo;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.TextFormatter;

import java.util.List;

public final class FreezeAdapter extends RecyclerView.Adapter {

    public interface FreezeItemListener {
        void onItemClick(FreezeInfo item);
    }

    /**
     * Package-visible so the fragment can replace the list; null counts as an empty list.
     */
    List<FreezeInfo> items;
    public FreezeItemListener listener;

    public FreezeAdapter(FreezeItemListener lis) {
        this.listener = lis;
    }

    public final class FreezeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Button toggleButton;
        TextView titleView;

        /**
         * Set on every bind; the click handler reads the item at this position from the current
         * items list.
         */
        int position;

        private boolean pressed = false;

        public FreezeViewHolder(View itemView) {
            super(itemView);

            toggleButton = (Button) itemView.findViewById(R.id.button);
            titleView = (TextView) itemView.findViewById(R.id.text);


            toggleButton.setOnClickListener(this);
        }

        /**
         * A null entry is skipped; otherwise the listener receives the item at the holder's bound
         * position.
         */
        @Override
        public void onClick(View view) {
            FreezeInfo item = items.get(this.position);
            if (item == null) return;

            listener.onItemClick(items.get(this.position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bussiness_freeze_item, parent, false);
        return new FreezeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FreezeViewHolder freezeViewHolder = (FreezeViewHolder) holder;
        freezeViewHolder.position = position;

        FreezeInfo item = items.get(position);

        if (item != null) {
            // The fund id is masked by TextFormatter before the item's showText is appended. A
            // null item leaves the recycled views unchanged.
            freezeViewHolder.titleView.setText(TextFormatter.maskString(item.fundId) + item.showText);

            // Only the background drawable reflects the frozen state; the button keeps no on/off
            // state of its own.
            if (item.frozen) {
                freezeViewHolder.toggleButton.setBackgroundResource(R.drawable.togglebutton_on);
            } else {
                freezeViewHolder.toggleButton.setBackgroundResource(R.drawable.togglebutton_off);
            }
        }
    }
}
