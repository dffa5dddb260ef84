/*
 * Binds stock search rows in a RecyclerView. onCreateViewHolder inflates a row into
 * StockSearchViewHolder, which caches its child views. onBindViewHolder fills code and name from
 * the item's field map and shows an added label or an add button based on the shared "default"
 * watchlist. When the row has a code and an exchange id, it also fills badges and attaches click
 * handlers. Row taps go to the inherited itemListener; add taps write to WatchlistManager and flip
 * the row to its added state in place.
 */
package cn.com.ralvilix.hq.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.f.watchlist.WatchlistManager;
import cn.com.ralvilix.hq.R;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.home.BaseStockAdapter;
import cn.com.ralvilix.hq.widget.StockBadgesView;

import java.util.EnumMap;

public final class StockSearchAdapter extends BaseStockAdapter {
    /**
     * Holds the row's views so binding does not repeat findViewById; addButton and addedView are
     * package-visible and toggled during binding.
     */
    public static final class StockSearchViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup itemLayout;
        private TextView codeView;
        private TextView nameView;
        public final StockBadgesView badgesView;
        View addButton, addedView;
        public StockSearchViewHolder(View v) {
            super(v);
            itemLayout = (ViewGroup) v.findViewById(R.id.itemLL);
            codeView = (TextView) v.findViewById(R.id.stockCode);
            nameView = (TextView) v.findViewById(R.id.stockNameTv);
            badgesView = (StockBadgesView) v.findViewById(R.id.stockBadges);
            addButton = v.findViewById(R.id.addBtn);
            addedView = v.findViewById(R.id.addedTv);
        }
    }

    public StockSearchAdapter() {
        super(null);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast assumes every holder came from onCreateViewHolder below, which only creates
        // StockSearchViewHolder.
        final StockSearchViewHolder viewHolder = (StockSearchViewHolder) holder;
        EnumMap<StockField, Object> data = getItem(position);
        if (data != null) {
            Object code = data.get(StockField.CODE);
            // A missing code or name shows as empty text instead of failing on null.
            String codeStr = code == null ? "" : code.toString();
            viewHolder.codeView.setText(codeStr);
            Object name = data.get(StockField.NAME);
            String nameStr = name == null ? "" : name.toString();
            viewHolder.nameView.setText(nameStr);
            Object objExchId = data.get(StockField.EXCHID);
            // Missing exchange or class ids default to 0; a present value must be an Integer, or
            // the cast throws ClassCastException.
            int exchId = objExchId == null ? 0 : (Integer) objExchId;
            Object objClassId = data.get(StockField.CLASSID);
            int classId = objClassId == null ? 0 : (Integer) objClassId;
            StockItem item = new StockItem();
            item.code = codeStr;
            item.marketId = exchId;
            item.typeId = classId;
            WatchlistManager mgr = WatchlistManager.getInstance();
            // true when the stock is already in the "default" watchlist
            boolean added = mgr.renameEntry("default", codeStr, nameStr, exchId);
            // Three states: already added shows only the label; a stock type not yet added shows
            // only the add button (hidden below if code or exchange id is missing); any other type
            // shows neither.
            if (added) {
                viewHolder.addedView.setVisibility(View.VISIBLE);
                viewHolder.addButton.setVisibility(View.INVISIBLE);
            } else {
                if (WatchlistManager.isStockType(classId)) {
                    viewHolder.addedView.setVisibility(View.INVISIBLE);
                    viewHolder.addButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.addedView.setVisibility(View.INVISIBLE);
                    viewHolder.addButton.setVisibility(View.INVISIBLE);
                }
            }
            // Only rows with both a code and an exchange id get badges and click handlers;
            // otherwise the add button is forced hidden and its handler cleared, overriding the
            // visibility chosen above.
            if ((code != null) && (objExchId != null)) {
                viewHolder.badgesView.updateBadges(codeStr, exchId);
                viewHolder.badgesView.setVisibility(View.VISIBLE);
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (itemListener != null) {
                            // The position is read at click time, not the bound position, because
                            // the holder can be reused or moved after binding.
                            int pos = viewHolder.getAdapterPosition();
                            // The whole current list goes with the tapped index, so the receiver
                            // can resolve the selection within its context.
                            itemListener.onSectionItemSelected(pos, getStockItems());
                        }
                    }
                });
                viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        WatchlistManager mgr = WatchlistManager.getInstance();
                        // The row updates its own views right after adding, with no rebind, so the
                        // label shows at once.
                        mgr.addEntry("default", codeStr, nameStr, exchId);
                        viewHolder.addButton.setVisibility(View.INVISIBLE);
                        viewHolder.addedView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                viewHolder.addButton.setVisibility(View.INVISIBLE);
                viewHolder.addButton.setOnClickListener(null);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        View view = inflateRow(parent, R.layout.stocksearch_list_item);
        return new StockSearchViewHolder(view);

    }
}
