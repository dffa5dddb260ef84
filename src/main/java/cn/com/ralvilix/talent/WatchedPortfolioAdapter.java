/*
 * Shows watched portfolios (ZhFocusItem) as title and content rows and, on tap, asks the navigator
 * to open that portfolio's detail by its zid. The nested Holder, which keeps the two text views of
 * the message-item layout, is shared with BestPortfolioAdapter.
 */
package cn.com.ralvilix.talent;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.talent.focus.ZhFocusItem;

import java.util.List;

/**
 * Watched portfolios on the advisers home; a tap opens the portfolio.
 */
final class WatchedPortfolioAdapter extends RecyclerView.Adapter<WatchedPortfolioAdapter.Holder> {
    private final List<ZhFocusItem> items;
    private final TalentNavigator navigator;

    WatchedPortfolioAdapter(List<ZhFocusItem> items, TalentNavigator navigator) {
        this.items = items;
        this.navigator = navigator;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so no rows are shown until items are given.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.elicons_message_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(Holder holder, int position) {
        // final so the click listener below can capture this row's item; the listener is replaced
        // on every bind.
        final ZhFocusItem item = items.get(position);
        holder.titleTv.setText(item.zoneName + "  " + item.ucName);
        // With value1 null the content is empty; otherwise it is label, space, value and a percent
        // sign, e.g. desc "Return" and value "12.3" give "Return 12.3%".
        holder.contentTv.setText(item.value1 == null ? "" : item.value1.desc + " " + item.value1.value + "%");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // Only the zid is passed, under "PortfolioId"; MessageAdapter uses the same key
                // for the same destination.
                args.putString("PortfolioId", item.zid);
                navigator.navigateTo(TalentFunction.PortfolioDetail, args);
            }
        });
    }

    /**
     * Looks up both text views once when the row is created, so binding a recycled row does no
     * further findViewById calls.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final TextView titleTv;
        final TextView contentTv;

        Holder(View v) {
            super(v);
            titleTv = (TextView) v.findViewById(R.id.msgTitleTv);
            contentTv = (TextView) v.findViewById(R.id.msgContentTv);
        }
    }
}
