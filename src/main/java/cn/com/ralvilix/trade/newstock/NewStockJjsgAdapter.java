/*
 * Shows IssueDetail entries as rows of a grouped new-stock list by overriding the two holder
 * factories of NewStockGroupedAdapter. Item rows inflate newstock_jjsg_list_item into a
 * StockItemViewHolder. Tile rows inflate newstock_jjsg_listtile into an EmptyViewHolder that
 * carries no data. Binding fills six text views from the issue, sets or hides the market mark, and
 * sends a row tap to the StockClickListener given at construction.
 */
package cn.com.ralvilix.trade.newstock;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.subscription.IssueDetail;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.MarketLabels;

public final class NewStockJjsgAdapter extends NewStockGroupedAdapter {

    /**
     * May be null; taps are then ignored.
     */
    StockClickListener listener;

    public NewStockJjsgAdapter(StockClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.newstock_jjsg_list_item, parent, false);
        return new StockItemViewHolder(v);
    }

    @Override
    protected RecyclerView.ViewHolder createSubItemViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.newstock_jjsg_listtile, parent, false);
        // Tile rows have no fields, so onBindViewHolder adds nothing to them beyond the base
        // binding.
        return new EmptyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binding runs first for every row; the code below only touches rows built by
        // createItemViewHolder.
        super.onBindViewHolder(holder, position);
        if (holder instanceof StockItemViewHolder) {
            // A position whose item is null or not an IssueDetail gets none of its views set here.
            Object item = getItem(position);
            if (item != null && item instanceof IssueDetail) {
                final IssueDetail detail = (IssueDetail) item;
                StockItemViewHolder stockItemViewHolder = (StockItemViewHolder) holder;
                stockItemViewHolder.stockCodeText.setText(detail.subscribeCode);
                stockItemViewHolder.stockNameText.setText(detail.name);
                stockItemViewHolder.priceText.setText(detail.issuePrice);
                // The issue's PE value goes to sylText and its subscribe limit to sgLimitText; all
                // strings are shown as given, with no formatting.
                stockItemViewHolder.sylText.setText(detail.issuePe);
                stockItemViewHolder.sgLimitText.setText(detail.subscribeLimit);
                // Without a market the mark view is hidden so it shows nothing from an earlier row.
                if (detail.market != null) {
                    MarketLabels.setMarketMark(stockItemViewHolder.marketTypeText, detail.market);
                } else {
                    stockItemViewHolder.marketTypeText.setVisibility(View.INVISIBLE);
                }

                // A new listener is attached on each bind, so a recycled row reports the detail it
                // now shows, not the one it was first bound to.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onStockClick(detail);
                    }
                });
            }
        }
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * layout again.
     */
    public static final class StockItemViewHolder extends RecyclerView.ViewHolder {
        private TextView stockCodeText;
        private TextView stockNameText;
        private TextView marketTypeText;
        private TextView priceText;
        private TextView sylText;
        private TextView sgLimitText;

        public StockItemViewHolder(View view) {
            super(view);
            stockCodeText = (TextView) view.findViewById(R.id.stockCodeTv);
            stockNameText = (TextView) view.findViewById(R.id.stockNameTv);
            marketTypeText = (TextView) view.findViewById(R.id.marketTypeTv);
            priceText = (TextView) view.findViewById(R.id.priceTv);
            sylText = (TextView) view.findViewById(R.id.sylTv);
            sgLimitText = (TextView) view.findViewById(R.id.sgLimitTv);
        }
    }

    /**
     * Implemented by the owner to react to a tapped row; it receives the same IssueDetail object
     * that was bound.
     */
    public interface StockClickListener {
        void onStockClick(IssueDetail issue);
    }
}
