/*
 * Base for adapters whose rows are maps from FieldKey to value. setData stores the list as given
 * and redraws, getItemCount treats a null list as empty, and item ids are plain positions.
 * Expanded rows are tracked through selectionListener, which updates the position set and then
 * forwards each change to the listener given to setSelectListener.
 */
package cn.com.ralvilix.trade.query;

import android.support.v7.widget.RecyclerView;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.FieldKey;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;

public abstract class BaseListAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected boolean selectable = true;
    protected List<EnumMap<FieldKey,Object>> dataList;
    protected HashSet<Integer> selectedPositions = new HashSet<>();
    protected ExpandableViewHolder.OnExpandChangeListener selectListener;
    protected LoginAccount queryCondition;
        // 包装选中行为，维护选择行的index
    protected  ExpandableViewHolder.OnExpandChangeListener selectionListener =
            new ExpandableViewHolder.OnExpandChangeListener() {
        @Override
        public final void onExpandChanged(int position, boolean selected) {
            if (selected) {
                if (!selectedPositions.contains(position)) {
                    selectedPositions.add(position);
                }
            } else {
                selectedPositions.remove(position);
            }
            selectListener.onExpandChanged(position, selected);
        }
    };

    public final void setSelectListener(ExpandableViewHolder.OnExpandChangeListener listener) {
        selectListener = listener;
    }

    public final void setSelectable(boolean value) {
        selectable = value;
    }

    public EnumMap<FieldKey, Object> getRowData(int position) {
        return dataList.get(position);
    }

    public final boolean isSelected(int position) {
        return selectedPositions != null && selectedPositions.contains(position);
    }

    @Override
    public final int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Ids equal positions, so an id names a different row once rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public final void setData(List<EnumMap<FieldKey, Object>> list) {
        dataList = list;
        // Recorded positions are cleared only when the list becomes null; passing a new non-null
        // list keeps them.
        if (list == null && selectedPositions != null) {
            selectedPositions.clear();
        }
        notifyDataSetChanged();
    }

    public final void setQueryCondition(LoginAccount condition) {
        queryCondition = condition;
    }

}
