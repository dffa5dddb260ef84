/*
 * Binds ranking items from a TagLoader list into the shared message-item rows, using
 * WatchedPortfolioAdapter.Holder for the two text views. A tap converts the item's labelType
 * through PeriodType.fromCode and asks the navigator to open the portfolio list for that period.
 */
package cn.com.ralvilix.talent;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;

import cn.com.ralvilix.talent.portfolio.PeriodType;
import cn.com.ralvilix.talent.focus.TagLoader;

import java.util.List;

/**
 * Best portfolio of each ranking on the advisers home; a tap opens that ranking.
 */
final class BestPortfolioAdapter extends RecyclerView.Adapter<WatchedPortfolioAdapter.Holder> {
    private final List<TagLoader.TagItem> items;
    private final TalentNavigator navigator;

    BestPortfolioAdapter(List<TagLoader.TagItem> items, TalentNavigator navigator) {
        this.items = items;
        this.navigator = navigator;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing before
        // the items arrive.
        return items == null ? 0 : items.size();
    }

    @Override
    public final WatchedPortfolioAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same layout and holder as WatchedPortfolioAdapter, so both lists render alike;
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new WatchedPortfolioAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.elicons_message_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(WatchedPortfolioAdapter.Holder holder, int position) {
        // item is final so the click listener can capture it; each bind replaces the listener left
        // on a recycled row.
        final TagLoader.TagItem item = items.get(position);
        holder.titleTv.setText(item.labelName + "  " + item.ucName);
        holder.contentTv.setText(item.desc + " " + item.value);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The period travels as a Serializable under "PortfolioListType", not as the raw
                // labelType code.
                args.putSerializable("PortfolioListType", PeriodType.fromCode(item.labelType));
                navigator.navigateTo(TalentFunction.PortfolioList, args);
            }
        });
    }
}
