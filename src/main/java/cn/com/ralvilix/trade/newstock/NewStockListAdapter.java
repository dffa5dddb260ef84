/*
 * Shows IssueInfo entries as rows of a grouped new-stock list. It reuses the
 * newstock_jjsg_list_item row layout for items and uses newstock_fxdss_listtile for tile rows,
 * which get an EmptyViewHolder with nothing bound. Binding writes the code, name, price, draw date
 * and subscribe date into the row, sets or hides the market mark, and passes a tap to the
 * ItemClickListener together with the issue's batch value.
 */
package cn.com.ralvilix.trade.newstock;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.subscription.IssueInfo;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.MarketLabels;

public final class NewStockListAdapter extends NewStockGroupedAdapter {
    /**
     * The title argument receives the tapped issue's batch field.
     */
    public interface ItemClickListener {
        void onItemClick(IssueInfo issue, String title);
    }

    /**
     * May be null; taps are then ignored.
     */
    ItemClickListener listener;

    public NewStockListAdapter(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.newstock_jjsg_list_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    protected RecyclerView.ViewHolder createSubItemViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.newstock_fxdss_listtile, parent, false);
        // Tile rows carry no fields, so only the base binding applies to them.
        return new EmptyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            Object item = getItem(position);
            // Rows whose item is null or not an IssueInfo are left unfilled.
            if (item != null && item instanceof IssueInfo) {
                final IssueInfo info = (IssueInfo) item;
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.stockCodeText.setText(info.code);
                itemViewHolder.stockNameText.setText(info.name);
                itemViewHolder.priceText.setText(info.issuePrice);
                // The layout is shared with the other adapter, so the views with PE and limit ids
                // hold the draw date and subscribe date here.
                itemViewHolder.sylText.setText(info.drawDate);
                itemViewHolder.sgLimitText.setText(info.subscribeDate);
                // The market mark is set only when market is present. A null market hides the
                // label.
                if (info.market != null)
                    MarketLabels.setMarketMark(itemViewHolder.marketTypeText, info.market);
                else
                    itemViewHolder.marketTypeText.setVisibility(View.INVISIBLE);

                // The listener is replaced on every bind, so a recycled row reports the issue it
                // currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick(info, info.batch);
                    }
                });
            }
        }
    }

    /**
     * Uses the same view ids as StockItemViewHolder because both inflate the same row layout.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView stockCodeText;
        private TextView stockNameText;
        private TextView marketTypeText;
        private TextView priceText;
        private TextView sylText;
        private TextView sgLimitText;

        public ItemViewHolder(View view) {
            super(view);
            stockCodeText = (TextView) view.findViewById(R.id.stockCodeTv);
            stockNameText = (TextView) view.findViewById(R.id.stockNameTv);
            marketTypeText = (TextView) view.findViewById(R.id.marketTypeTv);
            priceText = (TextView) view.findViewById(R.id.priceTv);
            sylText = (TextView) view.findViewById(R.id.sylTv);
            sgLimitText = (TextView) view.findViewById(R.id.sgLimitTv);
        }
    }

}
