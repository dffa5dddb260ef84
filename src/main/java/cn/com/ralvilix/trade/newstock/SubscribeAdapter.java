/*
 * Shows StockQuote rows inside a grouped list. The superclass binds first and supplies getItem,
 * and this class adds only the item and sub-item holders. Tapping a row's detail bar opens a
 * button bar with quote and subscribe buttons. At most one bar is open, and it is tracked by
 * selectedStock, matched by code, plus selectedHolder. The buttons pass selectedStock to
 * subscribeListener, and opening a row reports its adapter position to listener.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.subscription.StockQuote;
import cn.com.ralvilix.util.MarketLabels;
import cn.com.ralvilix.util.ValueFormatter;

public final class SubscribeAdapter extends NewStockGroupedAdapter {

    /**
     * selectedStock decides which row is open, because holders are rebound to other stocks on
     * scroll. selectedHolder is the holder last seen showing that stock, used to hide its bar.
     */
    SubscribeViewHolder selectedHolder;
    StockQuote selectedStock;
    /**
     * Package-private and assigned from outside. While it is null, both buttons do nothing.
     */
    NewStockSsbxFragment.OnSsStockClickListener subscribeListener;

    public interface OnSubscribeActionListener {
        void onPositionSelected(int position);
    }

    OnSubscribeActionListener listener;

    public SubscribeAdapter(OnSubscribeActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The superclass binds first. Only SubscribeViewHolder rows get the stock fields below,
        // and other holders are left to the superclass.
        super.onBindViewHolder(holder, position);
        if (holder instanceof SubscribeViewHolder) {
            Object item = getItem(position);
            if (item != null && item instanceof StockQuote) {
                StockQuote stock = (StockQuote) item;
                SubscribeViewHolder subscribeViewHolder = (SubscribeViewHolder) holder;
                if (stock != null) {
                    subscribeViewHolder.item = stock;

                    subscribeViewHolder.stockCodeTv.setText(stock.code);
                    subscribeViewHolder.stockNameTv.setText(stock.name);
                    subscribeViewHolder.dealAmountTv.setText(stock.lastPrice);
                    // The sign of changePct picks one color for both the last price and the change
                    // text. For example, a negative change colors both with the color for a
                    // negative sign.
                    subscribeViewHolder.changeTv.setText(stock.changePct.toString() + "%");
                    int color = ValueFormatter.colorForChange(stock.changePct.signum());
                    subscribeViewHolder.dealAmountTv.setTextColor(color);
                    subscribeViewHolder.changeTv.setTextColor(color);
                    subscribeViewHolder.totalChangeTv.setText(stock.cumChangePct.toString() + "%");
                    // The cumulative change is colored by its own sign, independent of the daily
                    // change.
                    int color1 = ValueFormatter.colorForChange(stock.cumChangePct.signum());
                    subscribeViewHolder.totalChangeTv.setTextColor(color1);
                    subscribeViewHolder.suspendTv.setText(stock.statusText);
                    subscribeViewHolder.issuePriceTv.setText(stock.issuePrice);
                    subscribeViewHolder.listingDateTv.setText(stock.subscribeDate);
                    if (stock.market != null) {
                        MarketLabels.setMarketMark(subscribeViewHolder.marketTypeTv, stock.market);
                    } else {
                        // INVISIBLE keeps the label's space in the row layout.
                        subscribeViewHolder.marketTypeTv.setVisibility(View.INVISIBLE);
                    }
                }

                // 控制申购、行情按钮行显示与隐藏
                if (selectedStock != null && stock.code.equals(selectedStock.code)) {
                    // Binding the selected stock re-points selectedHolder to whichever holder now
                    // shows it, so the next tap hides the right bar.
                    selectedHolder = subscribeViewHolder;
                    subscribeViewHolder.setButtonBarVisible(true);
                } else {
                    // Every other row is closed, so a recycled holder never carries an open bar to
                    // a different stock.
                    subscribeViewHolder.setButtonBarVisible(false);
                }

                // 点击显示按钮行
                subscribeViewHolder.detailBar.setOnClickListener(rowClickListener);

                // 行情按钮
                subscribeViewHolder.quoteBtn.setOnClickListener(detailClickListener);

                // 申购按钮
                subscribeViewHolder.subscribeDetailBtn.setOnClickListener(subscribeClickListener);
            }
        }
    }

    /**
     * A tap first closes the currently open bar. Tapping the open stock again clears the
     * selection. Tapping another stock opens that row and reports its position.
     */
    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SubscribeViewHolder tapped = (SubscribeViewHolder) v.getTag();
            if (selectedHolder != null) selectedHolder.setButtonBarVisible(false);
            // The tag is the holder itself, set in its constructor; the open row is matched by its
            // stock code, since holders are rebound to other stocks on scroll.
            if (selectedStock != null && tapped.item.code.equals(selectedStock.code)) {
                tapped.setButtonBarVisible(false);
                selectedHolder = null;
                selectedStock = null;
            } else {
                selectedHolder = tapped;
                selectedStock = selectedHolder.item;
                selectedHolder.setButtonBarVisible(true);
                // The position can be RecyclerView.NO_POSITION while an adapter update is pending.
                // listener is called without a null check, so the constructor argument must not be
                // null.
                int position = selectedHolder.getAdapterPosition();
                listener.onPositionSelected(position);
            }
        }
    };

    private final View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is visible only on the open row, whose stock is selectedStock.
            if (subscribeListener != null) subscribeListener.onStockClick(selectedStock);
        }
    };

    private final View.OnClickListener subscribeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (subscribeListener != null) {
                // The tag defaults to the newstockYss string, and becomes newstockJsss when the
                // selected stock reports isListed.
                String tag = v.getContext().getResources().getString(R.string.newstockYss);
                if (selectedStock.isListed())
                    tag = v.getContext().getResources().getString(R.string.newstockJsss);
                subscribeListener.onStockClickWithTag(selectedStock, tag);
            }
        }
    };

    @Override
    protected final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newstock_ssbx_list_item, parent, false);
        // Item rows use this holder, which is the only type onBindViewHolder fills with stock
        // data.
        return new SubscribeViewHolder(view);
    }

    @Override
    protected final RecyclerView.ViewHolder createSubItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newstock_ssbx_listtile, parent, false);
        // Sub-item rows get a plain holder, so this class binds nothing into them.
        return new EmptyViewHolder(view);
    }

    public static final class SubscribeViewHolder extends RecyclerView.ViewHolder {
        TextView stockCodeTv;
        TextView stockNameTv;
        TextView marketTypeTv;
        TextView dealAmountTv;
        TextView changeTv;
        TextView totalChangeTv;
        TextView suspendTv;
        TextView issuePriceTv;
        TextView listingDateTv;
        private LinearLayout detailBar;
        private LinearLayout buttonBar;
        private TextView quoteBtn;
        private TextView subscribeDetailBtn;

        StockQuote item;

        public SubscribeViewHolder(View itemView) {
            super(itemView);
            detailBar = itemView.findViewById(R.id.ssDetailBar);
            // The detail bar's tag is this holder, and rowClickListener reads it back to find the
            // tapped row.
            detailBar.setTag(this);
            stockCodeTv = itemView.findViewById(R.id.stockCodeTv);
            stockNameTv = itemView.findViewById(R.id.stockNameTv);
            marketTypeTv = itemView.findViewById(R.id.marketTypeTv);
            dealAmountTv = itemView.findViewById(R.id.zjcjTv);
            changeTv = itemView.findViewById(R.id.zdfTv);
            totalChangeTv = itemView.findViewById(R.id.ljzdfTv);
            suspendTv = itemView.findViewById(R.id.zttsTv);
            issuePriceTv = itemView.findViewById(R.id.fxPriceTv);
            listingDateTv = itemView.findViewById(R.id.ssDateTv);
            buttonBar = itemView.findViewById(R.id.buttonBar);
            quoteBtn = itemView.findViewById(R.id.hqTv);
            subscribeDetailBtn = itemView.findViewById(R.id.sgDetailTv);
        }

        public final void setButtonBarVisible(boolean visible) {
            if (visible) {
                buttonBar.setVisibility(View.VISIBLE);
            } else {
                // GONE removes the bar's space, so a closed row takes up only its detail bar.
                buttonBar.setVisibility(View.GONE);
            }
        }
    }
}
