/*
 * Lists the positions held in one security in a RecyclerView, one row per ZxgProfitCalculator,
 * showing cost price, floating profit and market value. The items list is assigned from outside
 * the class, and null gives no rows. updatePrices pushes the latest quote map into every
 * calculator and redraws all rows. The profit and market value shown therefore come from the
 * fields each calculator last received.
 */
package cn.com.ralvilix.hq.detail.land;

import cn.com.ralvilix.hq.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.hq.widget.NameValueView;
import cn.com.ralvilix.hq.zxg.ZxgProfitCalculator;
import cn.com.ralvilix.util.ValueFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumMap;

public final class StockPositionAdapter extends RecyclerView.Adapter {
    ArrayList<ZxgProfitCalculator> items;

    /**
     * No bounds or null check: callers pass only indexes below getItemCount, which is 0 when items
     * is null.
     */
    private ZxgProfitCalculator getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        PositionViewHolder positionViewHolder = (PositionViewHolder) holder;
        ZxgProfitCalculator item = getItem(i);
        positionViewHolder.costView.setValue(item.stock.profitPrice);
        // The profit's sign (-1, 0 or 1) is passed to ValueFormatter to choose the text color, and
        // the value itself is shown as its plain decimal string.
        BigDecimal float_profit = item.getFloatProfit();
        positionViewHolder.profitView.setValueColor(ValueFormatter.colorForChange(float_profit.signum()));
        positionViewHolder.profitView.setValue(float_profit.toString());
        positionViewHolder.marketValueView.setValue(item.getMarketValue().toString());
        // Only the last row hides its divider.
        if (i == getItemCount() - 1) {
            positionViewHolder.dividerView.setVisibility(View.GONE);
        } else {
            positionViewHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new PositionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stockdetail_position_item_land, viewGroup, false));
    }

    public final void updatePrices(EnumMap<StockField, Object> enumMap) {
        // A null map leaves the calculators and the displayed rows unchanged.
        if (enumMap != null) {
            int itemCount = getItemCount();
            for (int i = 0; i < itemCount; i++) {
                // Every calculator receives the same map instance, so later changes to that map
                // reach all rows.
                getItem(i).fields = enumMap;
            }
            // A full redraw is needed because each row's profit and market value depend on the new
            // fields.
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public static final class PositionViewHolder extends RecyclerView.ViewHolder {
        private NameValueView costView;
        private NameValueView profitView;
        private NameValueView marketValueView;
        private View dividerView;

        public PositionViewHolder(View view) {
            super(view);
            this.costView = (NameValueView) view.findViewById(R.id.cost);
            this.profitView = (NameValueView) view.findViewById(R.id.profit);
            this.marketValueView = (NameValueView) view.findViewById(R.id.marketValue);
            this.dividerView = view.findViewById(R.id.dividerView);
        }
    }
}
