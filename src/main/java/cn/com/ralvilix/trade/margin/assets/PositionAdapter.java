/*
 * Binds a list of Position records to expandable rows, each showing quantities, market value, cost
 * and profit figures plus a hidden action area. The owning fragment sets items and a matching
 * expanded array directly, then calls notifyDataSetChanged, and onBindViewHolder reads both by
 * index. Each PositionViewHolder stores its bound index and handles its own clicks. It passes the
 * Position or its code to the RzrqAssetsListener, cost edits to the PositionEditListener, and
 * newly expanded rows to the OnScrollListener.
 */
package cn.com.ralvilix.trade.margin.assets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ValueFormatter;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;

import java.util.ArrayList;

public final class PositionAdapter extends RecyclerView.Adapter {

    RzrqAssetsListener listener;
    PositionEditListener editListener;
    OnScrollListener scrollListener;

    ArrayList<Position> items;
    // 每行的操作区是否展开, true显示, false隐藏
    boolean[] expanded;

    public PositionAdapter(RzrqAssetsListener listener, PositionEditListener editListener, OnScrollListener scrollListener) {
        this.listener = listener;
        this.editListener = editListener;
        this.scrollListener = scrollListener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PositionViewHolder viewHolder = (PositionViewHolder) holder;
        // The index is saved so the holder's click handler can find its Position later; onClick
        // re-checks it against items in case the list was replaced.
        viewHolder.position = position;

        Position p = items.get(position);
        viewHolder.nameView.setText(p.stockName);
        viewHolder.codeView.setText(p.stockCode);
        viewHolder.holdQtyView.setText(String.valueOf(p.stockQty));
        viewHolder.availableQtyView.setText(String.valueOf(p.stockAvl));
        viewHolder.marketValueView.setText(p.marketValue);
        viewHolder.costPriceView.setText(p.profitPrice);
        viewHolder.profitLossView.setText(p.proIncome);
        viewHolder.profitRatioView.setText(p.profitRatio);

        // The profit sign picks the colour: "12.5" gives upColor and "-3" gives downColor. "0", or
        // any text that fails to parse (caught here), gives the flat colour.
        float profit;
        try {
            profit = Float.parseFloat(p.proIncome);
        } catch (Exception e) {
            profit = 0;
        }
        int color;
        if (profit > 0) color = viewHolder.upColor;
        else if (profit < 0) color = viewHolder.downColor;
        else color = viewHolder.flatColor;
        viewHolder.profitLossView.setTextColor(color);
        viewHolder.profitRatioView.setTextColor(color);

        try {
            Float lp = Float.valueOf(p.lastPrice);
            // A last price of zero is shown as "--". Otherwise the text is shown as given and
            // coloured by its change from the previous close; for example, 10.50 against 10.20
            // passes 0.3 to colorForChange.
            if (lp.equals(0.0F)) {
                viewHolder.latestPriceView.setText("--");
            } else {
                float prev = Float.valueOf(p.prevClose);
                viewHolder.latestPriceView.setText(p.lastPrice);
                viewHolder.latestPriceView.setTextColor(ValueFormatter.colorForChange(lp - prev));
            }
        } catch (NumberFormatException e) {
            viewHolder.latestPriceView.setText(p.lastPrice);
            viewHolder.latestPriceView.setTextColor(ValueFormatter.colorForChange(0.0f));
        }
        // Visibility is set on every bind because holders are reused, so a recycled row must not
        // keep another row's expanded state.
        if (expanded[position]) {
            viewHolder.detailView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.detailView.setVisibility(View.GONE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.rzrq_my_assets_position_item, parent, false);
        return new PositionViewHolder(item);
    }

    @Override
    public final int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        return items == null ? 0 : items.size();
    }

    public interface PositionEditListener {
        void onEditCostPrice(Position position);
    }

    public final class PositionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView codeView;
        TextView holdQtyView;
        TextView availableQtyView;
        TextView marketValueView;
        TextView costPriceView;
        TextView profitLossView;
        TextView latestPriceView;
        TextView profitRatioView;
        private View buyButton;
        private View sellButton;
        private View marginBuyButton;
        private View shortSellButton;
        private View repayCashButton;
        private View repayStockButton;
        private View editCostButton;
        private View positionDetailButton;
        View detailView;
        private View topBackView;

        /**
         * Resolved once when the holder is built, so a change of the colour mode setting affects
         * only holders created afterwards.
         */
        final int flatColor;
        final int downColor;
        final int upColor;

        int position;

        public PositionViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            codeView = (TextView) itemView.findViewById(R.id.code);
            marketValueView = (TextView) itemView.findViewById(R.id.sz);
            profitLossView = (TextView) itemView.findViewById(R.id.ckyk);
            holdQtyView = (TextView) itemView.findViewById(R.id.cc);
            availableQtyView = (TextView) itemView.findViewById(R.id.ky);
            costPriceView = (TextView) itemView.findViewById(R.id.cbj);
            latestPriceView = (TextView) itemView.findViewById(R.id.xj);
            profitRatioView = (TextView) itemView.findViewById(R.id.ckykbl);
            buyButton = itemView.findViewById(R.id.dbpmr);
            sellButton = itemView.findViewById(R.id.dbpmc);
            marginBuyButton = itemView.findViewById(R.id.rzmr);
            shortSellButton = itemView.findViewById(R.id.rqmc);
            repayCashButton = itemView.findViewById(R.id.mqhk);
            repayStockButton = itemView.findViewById(R.id.xqhk);
            editCostButton = itemView.findViewById(R.id.xgcbj);
            positionDetailButton = itemView.findViewById(R.id.ckhq);

            buyButton.setOnClickListener(this);
            sellButton.setOnClickListener(this);
            marginBuyButton.setOnClickListener(this);
            shortSellButton.setOnClickListener(this);
            repayCashButton.setOnClickListener(this);
            repayStockButton.setOnClickListener(this);
            editCostButton.setOnClickListener(this);
            positionDetailButton.setOnClickListener(this);
            detailView = itemView.findViewById(R.id.back);

            topBackView = itemView.findViewById(R.id.topBack);
            topBackView.setOnClickListener(this);

            Context context = itemView.getContext();
            flatColor = ResUtil.getAttrColor(context, R.attr.global_text_color_primary);

            // Mode 1 shows gains in red and losses in green, and mode 2 the reverse. Any other
            // value uses the primary text colour for both.
            switch (SettingsHolder.getTradePreferences().profitColorMode) {
                case 1: {
                    upColor = ResUtil.getAttrColor(context, R.attr.global_stock_color_zd_red);
                    downColor = ResUtil.getAttrColor(context, R.attr.global_stock_color_zd_green);
                    break;
                }
                case 2: {
                    downColor = ResUtil.getAttrColor(context, R.attr.global_stock_color_zd_red);
                    upColor = ResUtil.getAttrColor(context, R.attr.global_stock_color_zd_green);
                    break;
                }
                default: {
                    downColor = upColor = flatColor;
                }
            }

        }

        @Override
        public final void onClick(View v) {
            // Guards against a stale index, for example a holder bound at index 5 after the list
            // was replaced with three entries.
            if (items == null || position >= items.size()) {
                return;
            }
            Position p = items.get(position);

            // The clicked view is matched against this holder's buttons. The four trade buttons
            // pass the whole Position, and the two repayment buttons pass only its stock code.
            if (v.equals(buyButton)) {
                listener.onOpenBuy(p);
            } else if (v.equals(sellButton)) {
                listener.onOpenSell(p);
            } else if (v.equals(marginBuyButton)) {
                listener.onCloseBuy(p);
            } else if (v.equals(shortSellButton)) {
                listener.onCloseSell(p);
            } else if (v.equals(repayCashButton)) {
                listener.onMarginSell(p.stockCode);
            } else if (v.equals(repayStockButton)) {
                listener.onRepayCash(p.stockCode);
            } else if (v.equals(editCostButton)) {
                editListener.onEditCostPrice(p);
            } else if (v.equals(positionDetailButton)) {
                // A StockItem is built from the position's class, exchange, code and name, with
                // secuid carried in extra, and handed to onQuoteSelected.
                StockItem stockItem = new StockItem();
                stockItem.typeId = p.classId;
                stockItem.marketId = p.exchangeId;
                stockItem.code = p.stockCode;
                stockItem.name = p.stockName;
                stockItem.extra = p.secuid;
                listener.onQuoteSelected(stockItem);
            } else if (v.equals(topBackView)) {
                // Tapping the row's top area toggles its action area. The state is kept in
                // expanded so a rebind restores it, and the view is updated at once without a
                // notify call.
                if (expanded == null || position >= expanded.length) return;
                expanded[position] = !expanded[position];


                if (expanded[position]) {
                    detailView.setVisibility(View.VISIBLE);
                    // Only an expansion is reported to the scroll listener, which receives the
                    // row's view.
                    scrollListener.onScroll(itemView);
                } else {
                    detailView.setVisibility(View.GONE);
                }
            }
        }

    }
}
