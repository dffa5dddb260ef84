/*
 * RecyclerView adapter base that keeps a set of selected items and reports the selected count to a
 * SelectionListener after each change. The adapter registers itself as the item click listener, so
 * a row click reaches accept, which toggles that item. selectAll, clearSelection and removeItems
 * change the set in bulk. Holders read the set through isSelected to draw their checkbox, and
 * subclasses only supply createHolder.
 */
package cn.com.ralvilix.talent.mine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.widget.RecyclerAdapterBase;
import cn.com.ralvilix.widget.ValueCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SelectableAdapter<D> extends RecyclerAdapterBase<D, RecyclerAdapterBase.ItemHolder> implements ValueCallback<D> {
    /**
     * 已选中的项目
     */
    protected Set<D> selectedItems = new HashSet<>();
    /**
     * 监听选中项的变化
     */
    protected SelectionListener selectionListener;

    /**
     * 选中监听器
     */
    public interface SelectionListener {
        /**
         * 当选中项发生变化时被调用
         *
         * @param cnt 当前选中的数目
         */
        void onSelectionChanged(int cnt);
    }

    /**
     * 初始化适配器
     *
     * @param lis 选中项变化监听器
     */
    public SelectableAdapter(SelectionListener lis) {
        selectionListener = lis;
        // Item clicks handled by the base adapter come back to accept below.
        setListener(this);
    }

    @Override
    public final void accept(D object) {
        //选中/取消选中
        if (selectedItems.contains(object)) {
            selectedItems.remove(object);
        } else {
            selectedItems.add(object);
        }
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedItems.size());
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    public class CheckableViewHolder extends ItemHolder {
        private CheckBox checkBox;

        public CheckableViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            // The checkbox takes neither focus nor clicks, so taps land on the row and go through
            // the holder's onClick.
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
        }

        private void updateCheckState() {
            if (isSelected(position)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            // The box is redrawn after super.onClick, so it shows the state that handling left.
            updateCheckState();
        }

        @Override
        public void update(int position) {
            super.update(position);
            updateCheckState();
        }
    }

    /**
     * 指定项目是否被选中
     *
     * @param position 位置索引
     */
    protected final boolean isSelected(int position) {
        D item = getItem(position);
        return selectedItems.contains(item);
    }

    /**
     * 创建选择holder
     */
    protected abstract CheckableViewHolder createHolder(ViewGroup parent);

    /**
     * 获取已选中的对象
     *
     * @return 对象列表
     */
    public final ArrayList<D> getSelectedItems() {
        // Returns a new list on each call. Its order follows the set's iteration, not the adapter
        // order.
        ArrayList<D> result = new ArrayList<>();
        for (D item : selectedItems) {
            result.add(item);
        }
        return result;
    }

    /**
     * 清除所有选中点
     */
    public final void clearSelection() {
        selectedItems.clear();
        // Redraws every row so that every checkbox is cleared. Here selectionListener must be
        // non-null, unlike in accept.
        notifyDataSetChanged();
        selectionListener.onSelectionChanged(0);
    }

    /**
     * 全选
     */
    public final void selectAll() {
        // When no items are set, nothing changes and no count is reported. For example, 4 items
        // with 1 already selected report 4.
        if (items != null) {
            for (D item : items) {
                selectedItems.add(item);
            }
            notifyDataSetChanged();
            selectionListener.onSelectionChanged(selectedItems.size());
        }
    }

    /**
     * 删除操作
     *
     * @param items 待删除的列表
     */
    @Override
    public final void removeItems(List items) {
        super.removeItems(items);
        // Deleted items leave the selection too, so the count drops. For example, deleting all 3
        // selected items reports 0.
        selectedItems.removeAll(items);
        selectionListener.onSelectionChanged(selectedItems.size());
    }
}
