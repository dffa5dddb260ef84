/*
 * Base RecyclerView adapter that tracks selected rows as a set of adapter positions shared with
 * subclasses. Subclasses call bindCheckBox while binding, so a row tap toggles the box and each
 * box change updates the set and notifies the listener. selectAll and getSelectedPositions act on
 * the same set.
 */
package cn.com.ralvilix.trade;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.Arrays;
import java.util.HashSet;

public abstract class CheckableAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    /**
     * Holds positions, not item identities, so it must be reset whenever the list changes;
     * OrderListAdapter.setOrders does this through selectAll(false).
     */
    protected HashSet<Integer> selectedPositions = new HashSet<>();
    protected OnSelectionChangedListener selectionListener;

    public CheckableAdapter(OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    protected final void bindCheckBox(RecyclerView.ViewHolder holder, final CheckBox checkBox) {
        // 点击整行时切换勾选状态
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Toggling the box instead of the set lets the checked-change listener below do
                // the bookkeeping for both row taps and direct box taps.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the change happens, not when the row was bound, so a
                // recycled holder records the row it currently shows.
                final int id = holder.getAdapterPosition();
                if (isChecked) {
                    if (!selectedPositions.contains(id)) {
                        selectedPositions.add(id);
                    }
                } else {
                    selectedPositions.remove(id);
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged();
                }
            }
        });
    }

    /**
     * false leaves the set empty; true fills it with 0 to getItemCount()-1, so 3 items give
     * {0,1,2}. notifyDataSetChanged then rebinds every row so the boxes match the set.
     */
    public final void selectAll(boolean flag) {
        selectedPositions.clear();
        if (flag) {
            for (int i = 0, s = getItemCount(); i < s; ++i) {
                selectedPositions.add(i);
            }
        }
        notifyDataSetChanged();
    }
    public final int[] getSelectedPositions() {
        int[] result = new int[selectedPositions.size()];
        int i = 0;
        for (Integer pos : selectedPositions) {
            result[i] = pos;
            ++i;
        }
        // HashSet iteration order is unspecified, so the copy is sorted, for example {5,0,2}
        // becomes [0,2,5].
        Arrays.sort(result);
        return result;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }
}
