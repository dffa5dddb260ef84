/*
 * Turns a list of QueryField entries into rows, each with a label taken from fieldType and a value
 * from fieldValue. setData turns a '|'-separated name list into a set of hidden field names and
 * keeps only the entries whose fieldName is not in it. onBindViewHolder formats each value as
 * masked, as a dashed date or raw, and indents it by the label's measured width.
 */
package cn.com.ralvilix.trade.query;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.DateUtil;
import cn.com.ralvilix.util.TextFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 用于二列式列表, 将QueryField对列表
 */

public final class DualListAdapter extends RecyclerView.Adapter {

    /**
     * Holds either a filtered copy or the caller's list itself, as chosen in setData; null means
     * no rows.
     */
    public List<QueryField> items;
    /**
     * Cleared and refilled on every setData call.
     */
    private HashSet<String> hiddenFields = new HashSet<>();

    public final void setData(final List<QueryField> items, final String unlistFields) {
        hiddenFields.clear();
        if (unlistFields != null && unlistFields.length() > 0) {
            // The bar is escaped because split takes a regular expression. For example, "A|B"
            // hides fields A and B, so of A, B and C only C is kept.
            String[] fields = unlistFields.split("\\|");
            hiddenFields.addAll(Arrays.asList(fields));
        }

        if (hiddenFields.size() > 0 && items != null && items.size() > 0) {

            // A new list, so the stored one (after the else branch, the caller's own) is not emptied.
            this.items = new ArrayList<>();
            for (QueryField item : items) {
                if (!hiddenFields.contains(item.fieldName)) {
                    this.items.add(item);
                }
            }
        } else {
            // When there are no names to hide or nothing to filter, the caller's list, possibly
            // null, is kept by reference.
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DualListHolder dualListHolder = (DualListHolder) holder;

        QueryField item = null;
        // Out-of-range positions leave item null, and nothing is bound.
        if (position >= 0 && position < getItemCount()) {
            item = items.get(position);
        }

        if (item != null) {
            // skip hidden fields
            if (hiddenFields.contains(item.fieldName)) {
                dualListHolder.itemView.setVisibility(View.GONE);
            } else {
                dualListHolder.descView.setText(item.fieldType);
                // Sensitive keys are checked first, so a field that is both sensitive and a date
                // is masked, not reformatted.
                if (TextFormatter.isSensitiveKey(item.fieldName)) {
                    dualListHolder.valueView.setText(TextFormatter.maskString(item.fieldValue));
                } else if (DateUtil.isDateField(item.fieldName)) {
                    dualListHolder.valueView.setText(DateUtil.toDashedDate(item.fieldValue));
                } else {
                    dualListHolder.valueView.setText(item.fieldValue);
                }

                // measure(0, 0) passes unspecified size specs, giving the label its natural width.
                // With a 16 px margin and a 120 px label, the value's left padding becomes 136 px.
                dualListHolder.descView.measure(0, 0);
                final Context context = dualListHolder.itemView.getContext();
                final int margin = context.getResources().getDimensionPixelSize(R.dimen.global_horizontal_margin);
                dualListHolder.valueView.setPadding(margin + dualListHolder.descView.getMeasuredWidth(), 0, 0, 0);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View rootView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.trade_widget_duallist_item, parent, false
        );
        return new DualListAdapter.DualListHolder(rootView);
    }

    @Override
    public final int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public final static class DualListHolder extends RecyclerView.ViewHolder {

        TextView descView;

        TextView valueView;

        public DualListHolder(View itemView) {
            super(itemView);
            descView = (TextView) itemView.findViewById(R.id.fieldDescTv);
            valueView = (TextView) itemView.findViewById(R.id.fieldValueTv);
        }
    }
}
