/*
 * Shared base for the stock list adapters. It holds the rows as a list of field maps keyed by
 * StockField, inflates row views and wires row clicks to an OnSectionItemListener. Subclasses call
 * getItem from onBindViewHolder and then bindItemClicks. The click handler passes the tapped
 * position together with a StockItem list built from all current rows. setItems swaps the backing
 * list without notifying, so callers follow it with notifyDataSetChanged, as RankPresenter does.
 */
package cn.com.ralvilix.hq.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.hq.OnSectionItemListener;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.EnumMap;

public abstract class BaseStockAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    /**
     * May be null; getItemCount then reports 0 and getStockItems returns an empty list.
     */
    protected ArrayList<EnumMap<StockField, Object>> items;
    public OnSectionItemListener itemListener;

    public BaseStockAdapter(ArrayList<EnumMap<StockField, Object>> dc) {
        items = dc;
    }

    /**
     * attachToRoot is false because RecyclerView itself adds the row to the parent.
     */
    protected static View inflateRow(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
    }

    protected final void bindItemClicks(final RecyclerView.ViewHolder holder) {
        // With no listener set nothing is attached, so rows bound before setItemListener stay
        // unclickable until they are bound again.
        if (itemListener != null) {
            // The StockItem list is a snapshot taken at bind time, while the position is read at
            // click time; after setItems the two match again only once the row is rebound.
            final ArrayList<StockItem> stockItems = getStockItems();
            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(View view) {
                    int postion = holder.getAdapterPosition();
                    itemListener.onSectionItemSelected(postion, stockItems);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    holder.getAdapterPosition();
                    return false;
                }
            });
        }
    }


    public void setItemListener(OnSectionItemListener listener) {
        itemListener = listener;
    }

    protected EnumMap<StockField, Object> getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public final void setItems(ArrayList<EnumMap<StockField, Object>> dc) {
        items = dc;
    }

    /**
     * Converts each row to a StockItem. Name and code are set through toString when present;
     * typeId and marketId are set only when the value is a Number. For example, a Long 1 gives
     * typeId 1, while a String "1" leaves typeId untouched.
     */
    protected ArrayList<StockItem> getStockItems() {
        ArrayList<StockItem> stockItems = new ArrayList<>();
        int num = getItemCount();
        for (int a = 0; a < num; a++) {
            EnumMap<StockField, Object> object = items.get(a);
            StockItem stockItem = new StockItem();
            Object value = object.get(StockField.NAME);
            if (value != null) {
                stockItem.name = value.toString();
            }
            value = object.get(StockField.CODE);
            if (value != null) {
                stockItem.code = value.toString();
            }
            value = object.get(StockField.CLASSID);
            if (value instanceof Number) {
                stockItem.typeId = ((Number) value).intValue();
            }
            value = object.get(StockField.EXCHID);
            if (value instanceof Number) {
                stockItem.marketId = ((Number) value).intValue();
            }
            stockItems.add(stockItem);
        }
        return stockItems;
    }
}
