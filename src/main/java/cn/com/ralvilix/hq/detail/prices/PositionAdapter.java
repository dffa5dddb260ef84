/*
 * Feeds a RecyclerView with one row per held position, each showing cost, a profit title and a
 * signed, coloured profit. The quote is shared, not per row: updatePrices and setQuoteValues store
 * one map reference in every calculator and then rebind all rows. Each bind asks the calculator
 * for its profit.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.hq.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.hq.zxg.ZxgProfitCalculator;
import cn.com.ralvilix.util.ValueFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumMap;

public final class PositionAdapter extends RecyclerView.Adapter {
    /**
     * The list reference is held as given, so outside changes to it show up after the next rebind;
     * null yields zero rows.
     */
    private ArrayList<ZxgProfitCalculator> positions;

    public PositionAdapter(ArrayList<ZxgProfitCalculator> positions) {
        this.positions = positions;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stockdetail_position_item, viewGroup, false);
        return new PositionHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PositionHolder holder = (PositionHolder) viewHolder;
        ZxgProfitCalculator calculator = getPosition(position);
        holder.costView.setText(calculator.stock.profitPrice);
        // Rows for HGT or SGT market codes get a title that notes the profit is in renminbi.
        if (calculator.stock.market.equals(MarketType.HGT.code) || calculator.stock.market.equals(MarketType.SGT.code)) {
            holder.profitTitleView.setText("参考盈亏(人民币)");
        } else {
            holder.profitTitleView.setText("参考盈亏");
        }
        // A stock reported by isShFund uses the NAV-based profit, and every other stock uses the
        // floating profit.
        BigDecimal profit = calculator.stock.isShFund()
                ? calculator.getNavProfit()
                : calculator.getFloatProfit();
        // signum gives -1, 0 or 1, so a profit of -12.50 takes the falling colour and 0 takes the
        // neutral one.
        holder.profitView.setTextColor(ValueFormatter.colorForChange(profit.signum()));
        holder.profitView.setText(profit.toString());
    }

    /**
     * The quote of the shown stock goes to each position row, which then rebinds.
     */
    public final void updatePrices(EnumMap<StockField, Object> quote) {
        // Unlike setQuoteValues, this accepts a null quote and clears every row's fields to null.
        if (positions == null) {
            return;
        }
        for (ZxgProfitCalculator calculator : positions) {
            calculator.fields = quote;
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return positions == null ? 0 : positions.size();
    }

    public final void setQuoteValues(EnumMap<StockField, Object> quoteValues) {
        if (quoteValues != null) {
            // getItemCount returns 0 for a null list, so a missing list skips the loop.
            for (int i = 0; i < getItemCount(); i++) {
                getPosition(i).fields = quoteValues;
            }
            notifyDataSetChanged();
        }
    }

    private ZxgProfitCalculator getPosition(int position) {
        // The index comes straight from the RecyclerView and is not range-checked here.
        return positions.get(position);
    }

    public static final class PositionHolder extends RecyclerView.ViewHolder {
        private TextView costView;
        private TextView profitTitleView;
        private TextView profitView;

        public PositionHolder(View root) {
            super(root);
            costView = (TextView) root.findViewById(R.id.costTv);
            profitTitleView = (TextView) root.findViewById(R.id.ykTitle);
            profitView = (TextView) root.findViewById(R.id.ykTv);
        }
    }
}
