/*
 * Turns grouped data into one flat RecyclerView list. Each group takes a header row (view type 0),
 * then one extra row (type 2), then one row per child item (type 1). getItemCount,
 * getItemViewType, getItem and the header binding each walk the groups in the same order with a
 * running index that starts at -1, so all of them must agree on this layout. If a group's row
 * count changes, every walk must change with it. Only getItemCount accepts a null groups.
 * Subclasses create the two non-header holders.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import java.util.ArrayList;

public abstract class NewStockGroupedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each inner list holds one group's child items; a null entry counts as an empty group in
     * every walk below.
     */
    protected ArrayList<ArrayList> groups;
    /**
     * Header text for each group, indexed like groups, so it needs an entry for every group index
     * that reaches a header.
     */
    protected ArrayList<String> titles;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Only header rows are bound here; subclasses bind the other holders by overriding this
        // method. Example: groups of sizes 2 and 1 put headers at positions 0 and 4 (0 header, 1
        // extra row, 2-3 children).
        if (viewHolder instanceof SgDateViewHolder) {
            String s = null;
            int idx = -1;
            int size = groups.size();
            for (int groupIdx = 0; groupIdx < size; groupIdx++) {
                // group header index
                idx++;
                if (idx == i) {
                    s = titles.get(groupIdx);
                    break;
                }
                // the row after the header and all of child items
                idx++;
                // Skipping the extra row plus the children leaves idx on this group's last row, so
                // the next header increment lands on the next group's header.
                idx += groups.get(groupIdx) == null ? 0 : groups.get(groupIdx).size();
            }
            ((SgDateViewHolder) viewHolder).dateView.setText(s);
            return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type numbers match getItemViewType; any other value returns a null holder.
        switch (i) {
            case 0: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newstock_titlebar, viewGroup, false);
                viewHolder = new SgDateViewHolder(view);
                break;
            }
            case 1: {
                viewHolder = createItemViewHolder(viewGroup);
                break;
            }
            case 2: {
                viewHolder = createSubItemViewHolder(viewGroup);
                break;
            }
        }
        return viewHolder;
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup);
    protected abstract RecyclerView.ViewHolder createSubItemViewHolder(ViewGroup viewGroup);

    /**
     * Returns the child object at itemPos, or null when itemPos is a header, the row after it, or
     * past the end.
     */
    protected final Object getItem(int itemPos) {
        int idx = -1;
        int size = groups.size();
        Object item = null;
        for (int groupIdx = 0; groupIdx < size; groupIdx++) {
            // group header index
            idx++;
            if (idx == itemPos) {
                break;
            }
            // the row after the header
            idx++;
            if (idx == itemPos) {
                break;
            }
            if (groups.get(groupIdx) != null) {
                ArrayList group = groups.get(groupIdx);
                for (int childPos = 0; childPos < group.size(); childPos++) {
                    idx++;
                    if (idx == itemPos) {
                        item = group.get(childPos);
                        // This break leaves only the inner loop; the outer loop goes on, but idx
                        // is already past itemPos, so no later row matches and item is kept.
                        break;
                    }
                }
            }
        }
        return item;
    }

    @Override
    public final int getItemCount() {
        // Example: groups of sizes 2 and 1 give 2*2 + 3 = 7 rows.
        int size = 0;
        if (groups != null) {
            int groupSize = groups.size();
            // group header item and the row after it
            size += groupSize * 2;
            for (int i = 0; i < groupSize; i++) {
                size += groups.get(i) == null ? 0 : groups.get(i).size();
            }
        }
        return size;
    }

    /**
     * Returns the view type of a position: 0 for a group header, 2 for the row after it, 1 for child items.
     */
    @Override
    public final int getItemViewType(int position) {
        int itemType;
        int idx = -1;
        int groupSize = groups.size();
        for (int groupPos = 0; groupPos < groupSize; groupPos++) {
            idx++;
            //group header item index
            if (idx == position) {
                itemType = 0;
                return itemType;
            }
            idx++; // the row after the group header
            if (idx == position) {
                itemType = 2;
                return itemType;
            }
            // A position not matched as a header or as the row after one falls through to type 1,
            // including positions past the last group.
            idx += (groups.get(groupPos) == null ? 0 : groups.get(groupPos).size());
        }
        itemType = 1;
        return itemType;
    }

    public final void setData(final ArrayList<ArrayList> groups, final ArrayList<String> titles) {
        this.groups = groups;
        this.titles = titles;
        notifyDataSetChanged();
    }
}
