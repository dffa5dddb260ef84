/*
 * Shows one row per JzlStatus in a list of account rights, each with a masked security account id
 * and an on/off toggle. The owning fragment assigns the rights list directly and then notifies the
 * adapter. Tapping a toggle passes that row's status object to the ResultCallback given at
 * construction.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.ralvilix.jzl.JzlStatus;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public final class JzlRightsAdapter extends RecyclerView.Adapter {
    ResultCallback listener;
    /**
     * Stays null until the owner assigns a list, and getItemCount reports zero until then.
     */
    ArrayList<JzlStatus> rights;

    public JzlRightsAdapter(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RightsViewHolder viewHolder = (RightsViewHolder) holder;
        final JzlStatus status = rights.get(position);
        viewHolder.secuidText.setText(TextFormatter.maskString(status.secuId));
        // Visibility and checked state are set on every bind because holders are reused; the
        // toggle is checked only when status is exactly "1", so null or any other value shows it
        // off.
        viewHolder.openToggle.setVisibility(View.VISIBLE);
        viewHolder.openToggle.setChecked(status.status != null && status.status.equals("1"));
        viewHolder.statusDescText.setVisibility(View.GONE);
        viewHolder.openToggle.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View view) {
                if (listener != null) {
                    listener.onResult(status);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rights != null ? rights.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.ttl_rightlist_item, parent, false);
        return new RightsViewHolder(view);
    }

    /**
     * The constructor is private, so only the enclosing adapter creates holders.
     */
    public static final class RightsViewHolder extends RecyclerView.ViewHolder {
        TextView secuidText;
        TextView statusDescText;
        ToggleButton openToggle;

        private RightsViewHolder(View itemView) {
            super(itemView);
            secuidText = itemView.findViewById(R.id.secuidTv);
            statusDescText = itemView.findViewById(R.id.statusDescTv);
            openToggle = itemView.findViewById(R.id.openTb);
        }
    }
}
