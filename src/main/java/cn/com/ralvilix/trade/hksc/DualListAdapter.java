/*
 * Flattens a list of NotifyItem groups into RecyclerView rows: each group gives a title row with
 * its name, followed by one name/value row per QueryField. getItemViewType and onBindViewHolder
 * both map a position to its row by walking the groups and subtracting each skipped group's field
 * count plus one for its title. View type 0 inflates the title layout and type 1 the item layout.
 */
package cn.com.ralvilix.trade.hksc;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.hkstock.NotifyQuery;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.R;

import java.util.List;

public final class DualListAdapter extends RecyclerView.Adapter {
    /**
     * Assigned directly by StockCodeQueryFragment before notifyDataSetChanged; it is null until
     * the first result, which getItemCount treats as no rows.
     */
    List<NotifyQuery.NotifyItem> groups;

    // Each group takes one title row followed by one row per field.
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // With field counts [2, 3], position 4 passes group 0 (4 > 2, so i becomes 1) and binds
        // the first field of group 1. Position 3 becomes 0 at group 1 and binds that group's
        // title.
        final ItemHolder itemHolder = (ItemHolder) holder;
        boolean searching = true;
        for (int groupIndex = 0; groupIndex < groups.size() && searching; groupIndex++) {
            final NotifyQuery.NotifyItem notifyItem = groups.get(groupIndex);
            if (i == 0) {
                searching = false;
                itemHolder.descView.setText(notifyItem.name);
            } else if (i <= notifyItem.fields.size()) {
                final QueryField queryField = notifyItem.fields.get(i - 1);
                searching = false;
                itemHolder.descView.setText(queryField.fieldName);
                itemHolder.valueView.setText(queryField.fieldValue);
            } else {
                i = (i - groups.get(groupIndex).fields.size()) - 1;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // viewType 0 gets the title layout; any other value gets the two-column item layout.
        return new ItemHolder(i == 0 ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trade_widget_duallist_title, viewGroup, false) : LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trade_widget_duallist_item2, viewGroup, false));
    }

    @Override
    public final int getItemViewType(int i) {
        // Position 0 is the first title. For later positions, reaching exactly 0 after subtracting
        // a group means the next group's title. With counts [2, 3], position 3 gives 3-2-1 = 0, a
        // title; position 4 gives 1, then goes negative inside group 1, a field.
        if (i == 0) {
            return 0;
        }
        boolean searching = true;
        for (int groupIndex = 0; groupIndex < groups.size() && searching; groupIndex++) {
            i = (i - groups.get(groupIndex).fields.size()) - 1;
            if (i < 0) {
                searching = false;
            } else if (i == 0) {
                return 0;
            }
        }
        return 1;
    }

    @Override
    public final int getItemCount() {
        // Counts one title per group plus every field: counts [2, 3] give 2 + 5 = 7 rows.
        if (groups == null || groups.size() == 0) {
            return 0;
        }
        int i = 0;
        for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
            i += groups.get(groupIndex).fields.size();
        }
        return groups.size() + i;
    }

    public final class ItemHolder extends RecyclerView.ViewHolder {
        private TextView descView;
        private TextView valueView;

        public ItemHolder(View view) {
            super(view);
            this.descView = (TextView) view.findViewById(R.id.fieldDescTv);
            this.valueView = (TextView) view.findViewById(R.id.fieldValueTv);
        }
    }
}
