/*
 * Base adapter for the target lists. It holds the current rows, each an EnumMap from FieldKey to
 * value, and StockViewHolder subclasses add their own columns on top of the code, name and market
 * mark. setStockList keeps the given list by reference and redraws every row, with null meaning no
 * rows. A tap on a row sends that row's stock code to the listener.
 */
package cn.com.ralvilix.trade.margin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.ResultParser;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.MarketLabels;

import java.util.EnumMap;
import java.util.List;

//持有股票列表数据, 单条数据通过 getStockAt(int position) 获取
public abstract class StockListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private List<EnumMap<FieldKey, Object>> stockList;
    protected BaseTargetListFragment.OnStockClickListener listener;

    public final void setStockList(List<EnumMap<FieldKey, Object>> stockList) {
        // No copy is made, so later changes to the caller's list appear only after the next
        // notify.
        this.stockList = stockList;
        notifyDataSetChanged();
    }

    public final void setListener(BaseTargetListFragment.OnStockClickListener listener) {
        this.listener = listener;
    }

    public final EnumMap<FieldKey, Object> getStockAt(int position) {
        // Returns null while no list is set. getItemCount is 0 then, so normal binding never asks
        // for a row.
        return stockList == null ? null : stockList.get(position);
    }

    @Override
    public final int getItemCount() {
        return stockList == null ? 0 : stockList.size();
    }

    abstract public static class StockViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected final TextView nameView;
        protected final TextView codeView;
        protected final TextView marketView;
        /**
         * Code of the currently bound row. It is cleared on a null bind so that tapping a blank
         * row sends nothing.
         */
        private String stockCode;
        private final BaseTargetListFragment.OnStockClickListener listener;

        public StockViewHolder(View itemView, BaseTargetListFragment.OnStockClickListener listener) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.stockName);
            codeView = (TextView) itemView.findViewById(R.id.stockCode);
            marketView = (TextView) itemView.findViewById(R.id.marketIcon);
            this.listener = listener;
            // The whole row is the tap target, and the holder itself handles the click.
            itemView.setOnClickListener(this);
        }

        public void bind(EnumMap<FieldKey, Object> map) {
            if (map == null) {
                stockCode = null;
                nameView.setText(null);
                codeView.setText(null);
                // Hides the market mark so that an empty row shows no stale label.
                marketView.setVisibility(View.GONE);
            } else {
                stockCode = ResultParser.getString(map, FieldKey.CODE);
                codeView.setText(ResultParser.getString(map, FieldKey.CODE));
                nameView.setText(ResultParser.getString(map, FieldKey.NAME));
                MarketLabels.setMarketMark(marketView, ResultParser.getString(map, FieldKey.MARKET));
            }
        }

        @Override
        public void onClick(View v) {
            // Does nothing without a listener or without a bound code.
            if (listener != null && stockCode != null) {
                listener.onStockClick(stockCode);
            }
        }
    }
}
