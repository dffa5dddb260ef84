package cn.com.ralvilix.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据项，行被点击时把该行的数据交给 listener
 */
public abstract class RecyclerAdapterBase<D, H extends RecyclerAdapterBase.ItemHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected ArrayList<D> items;
    protected ValueCallback<D> listener;

    public void setListener(ValueCallback<D> listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<D> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void removeItems(List items) {
        if (this.items != null) {
            this.items.removeAll(items);
            notifyDataSetChanged();
        }
    }

    public D getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemHolder) holder).update(position);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected int position;

        public ItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void update(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            D item = getItem(position);
            if (listener != null && item != null) {
                listener.accept(item);
            }
        }
    }
}
