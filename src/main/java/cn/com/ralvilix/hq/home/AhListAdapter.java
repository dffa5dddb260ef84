/*
 * Binds AH-share rows into list rows, and turns the same rows into StockItem records. Binding
 * reuses StockListAdapter.bindRow and its ViewHolder, which is built from the ah_list_item layout.
 * getStockItems takes each row's name from the outer map, but reads code, class id and exchange id
 * from the nested map stored under AH_A.
 */
package cn.com.ralvilix.hq.home;

import cn.com.ralvilix.hq.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.list.StockListAdapter;
import cn.com.ralvilix.hq.list.StockListAdapter.ViewHolder;

import java.util.ArrayList;
import java.util.EnumMap;

public final class AhListAdapter extends BaseStockAdapter<RecyclerView.ViewHolder> {

        public AhListAdapter(ArrayList items) {
            super(items);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever builds
            // StockListAdapter.ViewHolder instances.
            ViewHolder holderx = (ViewHolder)holder;
            EnumMap<StockField, Object> item = getItem(position);
            if(item != null) {
                StockListAdapter.bindRow(holderx, item);
                bindItemClicks(holderx);
            } else {
                // A missing item clears the recycled holder, so text from a row bound earlier does
                // not stay on screen.
                holderx.purge();
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflateRow(parent, R.layout.ah_list_item);
            return new ViewHolder(v);
        }

    @Override
    protected final ArrayList<StockItem> getStockItems() {
        ArrayList<StockItem> r = new ArrayList<>();
        Object o, p, q;
        StockItem si;
        int count = getItemCount();
        for(int i = 0; i < count; ++i) {
            EnumMap<StockField, Object> item = items.get(i);
            // Rows whose AH_A value is not a nested EnumMap, including null, are skipped, so the
            // result can be shorter than getItemCount.
            o = item.get(StockField.AH_A);
            if(o instanceof EnumMap) {
                EnumMap hitem = (EnumMap)o;
                si = new StockItem();
                q = item.get(StockField.NAME);
                if(q != null) {
                    si.name = q.toString();
                }
                // The code comes from the nested map, not the outer row. A class or exchange id
                // that is not a Number leaves that StockItem field at its default.
                p = hitem.get(StockField.CODE);
                if(p != null) {
                    si.code = p.toString();
                }
                p = hitem.get(StockField.CLASSID);
                if(p instanceof Number) {
                    si.typeId = ((Number)p).intValue();
                }
                p = hitem.get(StockField.EXCHID);
                if(p instanceof Number) {
                    si.marketId = ((Number)p).intValue();
                }
                r.add(si);
            }
        }
        return r;
    }
}
