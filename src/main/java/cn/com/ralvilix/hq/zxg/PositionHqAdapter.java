/*
 * Flattens grouped holdings into one scrolling list, where each group of one account type and one
 * market is a header row followed by its stock rows. setPositions must run first: it builds the
 * groups in a fixed market-then-account order, sums each group's totals and refreshes the view.
 * getItemCount, getItemViewType and getItem all walk the groups with the same running index, so
 * the three must stay in step. Stock rows carry click listeners that call buildClickArgs, which
 * hands the flat stock list and the clicked index to clickHandler.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.hq.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.hq.OnSectionItemListener;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.quote.Currency;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.util.ValueFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;

public final class PositionHqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives stock row clicks; it must be set before holders are created, because
     * onCreateViewHolder attaches listeners only while it is non-null.
     */
    OnSectionItemListener clickHandler;

    /**
     * Holdings keyed by account type, then by market, as last passed to setPositions, and null
     * until then. Stock counts for the flat list are read from here rather than from each group's
     * items.
     */
    EnumMap<LoginType, EnumMap<MarketType, ArrayList<ZxgProfitCalculator>>> positionMap;
    /**
     * Header groups in display order, one for each account and market pair that has an entry in
     * positionMap.
     */
    ArrayList<ZxgPortfolio> rows = new ArrayList<>();

    public final void setPositions(EnumMap<LoginType, EnumMap<MarketType, ArrayList<ZxgProfitCalculator>>> positions) {
        positionMap = positions;
        // Groups are rebuilt from scratch, so passing null leaves the list with zero items.
        rows.clear();
        //行添加布局头
        if (positions != null) {
            // Markets form the outer loop and account types the inner one, so the order is
            // market-major: a market held in both accounts shows its credit group before its
            // common group, following LOGIN_TYPES.
            for (int i = 0; i < PositionHqPresenter.POSITION_MARKETS.length; i++) {
                for (int j = 0; j < PositionHqPresenter.LOGIN_TYPES.length; j++) {
                    if (positions.containsKey(PositionHqPresenter.LOGIN_TYPES[j])) {
                        EnumMap<MarketType, ArrayList<ZxgProfitCalculator>> map = positions.get(PositionHqPresenter.LOGIN_TYPES[j]);
                        // A market key whose list is null or empty still gets a header, with no
                        // stock rows beneath it.
                        if (null != map && map.containsKey(PositionHqPresenter.POSITION_MARKETS[i])) {
                            ZxgPortfolio portfolio = new ZxgPortfolio();
                            portfolio.account = PositionHqPresenter.LOGIN_TYPES[j];
                            portfolio.market = PositionHqPresenter.POSITION_MARKETS[i];
                            portfolio.items = map.get(PositionHqPresenter.POSITION_MARKETS[i]);
                            portfolio.totals = new ZxgTotals();
                            if (portfolio.items != null && portfolio.items.size() != 0) {
                                for (ZxgProfitCalculator item : portfolio.items) {
                                    // totalCost accumulates each stock's floating profit rather
                                    // than its cost, and the header shows it as profit; totalValue
                                    // sums market values.
                                    portfolio.totals.totalCost = portfolio.totals.totalCost.add(item.getFloatProfit());
                                    portfolio.totals.totalValue = portfolio.totals.totalValue.add(item.getMarketValue());
                                }
                            }

                            rows.add(portfolio);
                        }
                    }
                }
            }
        }

        // A full refresh is used because the flat index of every group can shift.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemViewType(int itemPosition) {
        // Header rows are type 1 and stock rows type 0; any index that does not land on a header
        // stays 0.
        int itemViewType = 0;
        int baseItemPosition = -1;

        Iterator iterator = this.rows.iterator();

        while (iterator.hasNext()) {
            ZxgPortfolio portfolio = (ZxgPortfolio) iterator.next();
            // baseItemPosition is the flat index of the current header; after the check it skips
            // past that group's stocks. With groups of 2 and 3 stocks, headers sit at 0 and 3 and
            // stocks at 1 to 2 and 4 to 6.
            ++baseItemPosition;
            if (baseItemPosition == itemPosition) {
                itemViewType = 1;
                break;
            }

            EnumMap<MarketType, ArrayList<ZxgProfitCalculator>> row = this.positionMap.get(portfolio.account);
            if (row != null) {
                ArrayList<ZxgProfitCalculator> positionsInRow = row.get(portfolio.market);
                baseItemPosition += positionsInRow == null ? 0 : positionsInRow.size();
            }
        }

        return itemViewType;
    }

    @Override
    public final int getItemCount() {
        // One slot per header plus one per stock, so groups of 2 and 3 stocks give 2 + 5 = 7.
        // Without positionMap the list is empty.
        int count = 0;
        if (positionMap != null) {
            count += rows.size();

            Iterator iterator = this.rows.iterator();

            while (iterator.hasNext()) {
                ZxgPortfolio portfolio = (ZxgPortfolio) iterator.next();
                EnumMap<MarketType, ArrayList<ZxgProfitCalculator>> row = this.positionMap.get(portfolio.account);
                if (row != null) {
                    ArrayList<ZxgProfitCalculator> positionsInRow = row.get(portfolio.market);
                    count += positionsInRow == null ? 0 : positionsInRow.size();
                }
            }
        }

        return count;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        Object holder = null;

        // View types match getItemViewType: 0 is a stock row and 1 a group header; any other value
        // returns null.
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.position_hq_item, parent, false);
                holder = new PositionHqAdapter.StockViewHolder(itemView);
                // Both listeners hold this holder, so they act on whichever stock was bound to it
                // last.
                if (this.clickHandler != null) {
                    ((PositionHqAdapter.StockViewHolder) holder).itemView.setOnClickListener(new ItemClickListener(this, (PositionHqAdapter.StockViewHolder) holder));
                    ((PositionHqAdapter.StockViewHolder) holder).itemView.setOnLongClickListener(new ItemLongClickListener(this, (PositionHqAdapter.StockViewHolder) holder));
                }
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.position_hq_view, parent, false);
                holder = new PositionHqAdapter.CurrencyViewHolder(itemView);
        }

        return (RecyclerView.ViewHolder) holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItem yields either a header or a stock for this index, matching the type the holder
        // was created for.
        Object item = this.getItem(position);
        BigDecimal value;
        String text;
        if (item instanceof ZxgProfitCalculator) {
            ZxgProfitCalculator stock = (ZxgProfitCalculator) item;
            StockViewHolder stockHolder = (StockViewHolder) holder;
            // Kept on the holder so the click listeners can find the bound stock.
            stockHolder.stock = stock;
            if (stock == null) {
                stockHolder.nameView.setText(null);
                stockHolder.codeView.setText(null);
                stockHolder.priceView.setText(null);
                stockHolder.costView.setText(null);
                stockHolder.profitView.setText(null);
                stockHolder.marketValueView.setText(null);
            } else {
                Position p = stock.stock;
                EnumMap<StockField, Object> m = stock.fields;
                stockHolder.codeView.setText(p.stockCode);
                stockHolder.costView.setText(p.profitPrice);
                // Without quote fields, the name falls back to the holding's own name or "--", and
                // the price shows "--" in the neutral colour.
                if (m == null) {
                    if (p.stockName != null && p.stockName.length() > 0) {
                        stockHolder.nameView.setText(p.stockName);
                    } else {
                        stockHolder.nameView.setText("--");
                    }

                    stockHolder.priceView.setText("--");
                    stockHolder.priceView.setTextColor(ValueFormatter.colorForChange(0));
                } else {
                    stockHolder.nameView.setText(m.get(StockField.NAME).toString());
                    // A latest price of zero or less shows the holding's profitPrice in the price
                    // column instead.
                    if (stock.getLatestPrice() > 0.0F) {
                        // Decimal places default to 3; a missing or unparseable PRECISION field
                        // keeps that default.
                        int precision = 3;
                        Object precObj = m.get(StockField.PRECISION);
                        if (null != precObj)
                            try {
                                precision = Integer.parseInt(precObj.toString());
                            } catch (Exception ignored) {
                            }

                        DecimalValue dv = new DecimalValue(stock.getLatestPrice(), precision);
                        stockHolder.priceView.setText(dv.toString());
                    } else {
                        stockHolder.priceView.setText(p.profitPrice);
                    }

                    stockHolder.priceView.setTextColor(ValueFormatter.colorOf(m, StockField.ZJCJ));
                }

                // The profit text takes its colour from the sign of the value through
                // colorForChange.
                value = stock.getFloatProfit();
                text = value.toString();
                stockHolder.profitView.setText(text);
                stockHolder.profitView.setTextColor(ValueFormatter.colorForChange(value.signum()));
                value = stock.getMarketValue();
                text = value.toString();
                stockHolder.marketValueView.setText(text);
            }

            stockHolder.dividerView.setVisibility(View.VISIBLE);
        } else if (item instanceof ZxgPortfolio) {
            String unit;
            CurrencyViewHolder currencyHolder = (CurrencyViewHolder) holder;
            ZxgPortfolio portfolio = (ZxgPortfolio) item;
            // Header figures come from the totals summed in setPositions: totalValue as the amount
            // and totalCost as the signed profit.
            currencyHolder.amountView.setText(portfolio.totals.totalValue.toString());
            currencyHolder.pnlView.setTextColor(ValueFormatter.colorForChange(portfolio.totals.totalCost.signum()));
            text = portfolio.totals.totalCost.toString();
            currencyHolder.pnlView.setText(text);
            Currency currency = portfolio.getCurrency();
            if (currency != null) {
                unit = "单位：" + currency.name;
                currencyHolder.unitView.setText(unit);
            } else {
                currencyHolder.unitView.setText("");
            }

            // The market label is an optional prefix, then the market name and the position
            // string; only the credit account type adds a prefix.
            unit = "";
            switch (portfolio.account) {
                case LOGIN_TYPE_CREDIT:
                    unit += "信用账户";
            }

            unit = unit + portfolio.market.name + currencyHolder.itemView.getResources().getString(R.string.position);
            currencyHolder.marketView.setText(unit);
            // The reference rate row appears only for HGT and SGT groups that hold stocks; the
            // rate is read through the first stock's rateSource and the row is hidden when it is
            // zero or negative.
            if (portfolio.market == MarketType.HGT || portfolio.market == MarketType.SGT) {
                if (portfolio.items != null && portfolio.items.size() != 0) {
                    if (portfolio.market == MarketType.HGT) {
                        value = portfolio.items.get(0).rateSource.getHgtRate();
                    } else {
                        value = portfolio.items.get(0).rateSource.getSgtRate();
                    }

                    if (value.signum() <= 0) {
                        currencyHolder.rateView.setVisibility(View.GONE);
                    } else {
                        text = "参考汇率：" + value;
                        currencyHolder.rateView.setText(text);
                        currencyHolder.rateView.setVisibility(View.VISIBLE);
                    }
                } else {
                    currencyHolder.rateView.setVisibility(View.GONE);
                }
            } else {
                currencyHolder.rateView.setVisibility(View.GONE);
            }
        }
    }

    private Object getItem(int position) {
        // Walks the groups with the same running index as getItemCount: each header takes one
        // slot, then each of its stocks one slot. Returns null without positionMap or for an index
        // past the end.
        if (this.positionMap == null) {
            return null;
        } else {
            int baseItemPosition = -1;

            rowLoop:
            for (ZxgPortfolio portfolio : this.rows) {
                Object item = portfolio;
                EnumMap<MarketType, ArrayList<ZxgProfitCalculator>> positions = this.positionMap.get(portfolio.account);
                ++baseItemPosition;
                if (baseItemPosition != position) {
                    if (positions != null) {
                        ArrayList<ZxgProfitCalculator> positionsInRow = positions.get(portfolio.market);
                        if (positionsInRow != null) {
                            Iterator<ZxgProfitCalculator> iterator = positionsInRow.iterator();
                            //在该分组的持仓股中查找对应位置
                            do {
                                // Each pass takes the next stock and bumps the index; with a
                                // 2-stock group whose header is at 0, position 2 returns the
                                // second stock. If the group runs out first, the index already
                                // counts all its stocks and the next group is tried.
                                if (!iterator.hasNext()) {
                                    continue rowLoop;
                                }
                                item = iterator.next();
                            } while (++baseItemPosition != position);
                            return item;
                        }
                    }
                    continue;
                }

                return item;
            }
            return null;
        }
    }

    /**
     * This collects all stock rows in display order, skipping headers. position is clicked's index in
     * that list, or 0 if absent. With groups A (2) and B (3), B's second stock is item 5 and index
     * 3.
     */
    protected final ClickArgs buildClickArgs(ZxgProfitCalculator clicked) {
        ArrayList<StockItem> list = new ArrayList<>();
        int baseIndex = 0;

        // Each getItem call walks the groups from the start, and only stock rows are collected.
        for (int i = 0; i < this.getItemCount(); ++i) {
            Object item = this.getItem(i);
            if (item instanceof ZxgProfitCalculator) {
                ZxgProfitCalculator stock = (ZxgProfitCalculator) item;
                list.add(stock.toHqStock());
                // Matched by reference, so only the exact calculator bound to the clicked holder
                // sets the index.
                if (stock == clicked) {
                    baseIndex = list.size() - 1;
                }
            }
        }

        return new ClickArgs(list, baseIndex);
    }

    /**
     * Pairs the flat stock list with the clicked stock's index in it, as passed to
     * onSectionItemSelected.
     */
    final class ClickArgs {
        public ArrayList<StockItem> stocks;
        public int position;

        public ClickArgs(ArrayList<StockItem> stocks, int position) {
            this.stocks = stocks;
            this.position = position;
        }
    }

    /**
     * Views of a group header row, found in the position_hq_view layout.
     */
    private static final class CurrencyViewHolder extends RecyclerView.ViewHolder {
        final TextView unitView, rateView, amountView, pnlView, marketView;

        public CurrencyViewHolder(View itemView) {
            super(itemView);
            this.unitView = (TextView) itemView.findViewById(R.id.currency);
            this.amountView = (TextView) itemView.findViewById(R.id.ccsz);
            this.pnlView = (TextView) itemView.findViewById(R.id.ccyk);
            this.rateView = (TextView) itemView.findViewById(R.id.hgtRate);
            this.marketView = (TextView) itemView.findViewById(R.id.market);
        }
    }

    /**
     * Views of one stock row; stock is reassigned on each bind and read by the click listeners.
     */
    static final class StockViewHolder extends RecyclerView.ViewHolder {

        ZxgProfitCalculator stock;
        final TextView nameView, codeView, priceView, costView, marketValueView, profitView;
        final View dividerView;

        public StockViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.stockName);
            this.codeView = (TextView) itemView.findViewById(R.id.stockCode);
            this.priceView = (TextView) itemView.findViewById(R.id.zjcj);
            this.costView = (TextView) itemView.findViewById(R.id.cb);
            this.profitView = (TextView) itemView.findViewById(R.id.ccyk);
            this.marketValueView = (TextView) itemView.findViewById(R.id.ccsz);
            this.dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
