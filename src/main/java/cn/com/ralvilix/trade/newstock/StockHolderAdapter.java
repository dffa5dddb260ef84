/*
 * Binds one row per ShareholderOrderItem. Each row shows the holder id, or a fallback string when
 * it is absent, then the stock code, name and price. The market field is parsed as an amount: any
 * value that is not positive, or not parsable, shows a fixed warning text in the error color, and
 * any other value shows as given in the primary color.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import cn.com.ralvilix.trade.order3.ShareholderOrderItem;
import cn.com.ralvilix.util.ResUtil;

/**
 * Lists stock holders for a batch subscription, one row per ShareholderOrderItem. The list is kept by
 * reference, not copied.
 */
public final class StockHolderAdapter extends RecyclerView.Adapter<StockHolderAdapter.StockHolderViewHolder> {
    private ArrayList<ShareholderOrderItem> stockHolders;

    public final void setStockHolders(ArrayList<ShareholderOrderItem> stockHolders) {
        this.stockHolders = stockHolders;
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(StockHolderViewHolder stockHolderViewHolder, int position) {
        // The position must be within the list. A null entry is skipped, leaving the row views as
        // they were.
        ShareholderOrderItem columns = stockHolders.get(position);
        if (columns != null) {
            String holdName = columns.secuid;
            // A null or empty secuid shows the noStockHolder string instead.
            if (holdName == null || holdName.length() == 0) {
                holdName = stockHolderViewHolder.itemView.getContext().getString(R.string.noStockHolder);
            }
            stockHolderViewHolder.holderNameTv.setText(holdName);
            stockHolderViewHolder.stockCodeTv.setText(columns.stockCode);
            stockHolderViewHolder.stockNameTv.setText(columns.stockName);
            stockHolderViewHolder.stockPriceTv.setText(columns.price);
            {
                // Starts at 0, so a parse failure leaves the amount at zero.
                long market = 0;

                try {
                    // A null market parses as "0". For example, "500" gives 500, while "12.5" or
                    // "abc" throws and leaves 0.
                    market = Long.parseLong(columns.market == null ? "0" : columns.market);
                } catch (Exception e) {
                    // an unparsable amount counts as zero
                }

                // The order matters: index 0 of the resolved colors is used for normal amounts,
                // and index 1 for the warning.
                int[] attrs = {R.attr.global_text_color_primary, R.attr.global_text_color_errmsg};
                int[] resId = ResUtil.getColors(stockHolderViewHolder.itemView.getContext(), attrs);

                // Covers zero, negative and unparsable values alike.
                if (market <= 0) {
                    stockHolderViewHolder.stockAmountTv.setText("额度不足");
                    stockHolderViewHolder.stockAmountTv.setTextColor(resId[1]);
                } else {
                    // Shows the original string, not the parsed number, so "0500" appears as
                    // "0500".
                    stockHolderViewHolder.stockAmountTv.setText(columns.market);
                    stockHolderViewHolder.stockAmountTv.setTextColor(resId[0]);
                }
            }
        }
    }

    @Override
    public final StockHolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newstock_sgmore_confirm_item, viewGroup, false);
        return new StockHolderViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return stockHolders == null ? 0 : stockHolders.size();
    }

    public static final class StockHolderViewHolder extends RecyclerView.ViewHolder {
        private TextView holderNameTv;
        private TextView stockCodeTv;
        private TextView stockNameTv;
        private TextView stockPriceTv;
        private TextView stockAmountTv;

        public StockHolderViewHolder(View itemView) {
            super(itemView);
            holderNameTv = ((TextView) itemView.findViewById(R.id.stockHolderNameTv));
            stockCodeTv = ((TextView) itemView.findViewById(R.id.stockCodeTv));
            stockNameTv = ((TextView) itemView.findViewById(R.id.stockNameTv));
            stockPriceTv = ((TextView) itemView.findViewById(R.id.stockPriceTv));
            stockAmountTv = ((TextView) itemView.findViewById(R.id.stockAmountTv));
        }
    }
}
