/*
 * Feeds a RecyclerView with an optional title row followed by one row per product item. With
 * hasHeader set, position 0 gets view type 0 and the title layout, and every later position maps
 * to product index position - 1; without a header, positions map directly. Row and toolbar clicks
 * go through itemListener and toolbarListener, which are read at click time, so they may be
 * assigned after binding or stay null.
 */
package cn.com.ralvilix.trade.ttl;

import cn.com.ralvilix.trade.R;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.orderquery.BondBalanceItem;
import cn.com.ralvilix.util.ColorText;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public final class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null counts as an empty list; with a header that still yields one title row.
     */
    ArrayList<BondBalanceItem> products;
    InteractionListener toolbarListener;
    OnProductSelectedListener itemListener;
    /**
     * Set only by the constructor; item count, view type and index mapping all depend on it.
     */
    private boolean hasHeader = false;

    public ProductListAdapter(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        if (_holder instanceof ProductViewHolder) {
            // Shifts past the title row; with a header, position 3 shows products.get(2).
            final BondBalanceItem product = this.products.get(this.hasHeader ? position - 1 : position);
            final ProductViewHolder holder = (ProductViewHolder)_holder;
            holder.nameText.setText(product.productName);
            holder.lastRateLabel.setText(product.lastRate.desc);
            // Rate and available amount go through ColorText, so each shows its parsed text and
            // color, with black passed to getColor; labels and days are shown as given.
            ColorText lastRate = ColorText.parse(product.lastRate.value);
            holder.lastRateText.setText(lastRate.text);
            holder.lastRateText.setTextColor(lastRate.getColor(Color.BLACK));
            holder.daysLabel.setText(product.ghDays.desc);
            holder.daysText.setText(product.ghDays.value);
            holder.amountDescText.setText(product.bondBalanceDesc);
            ColorText amount = ColorText.parse(product.bondAvailableAmount);
            holder.amountText.setText(amount.text);
            holder.amountText.setTextColor(amount.getColor(Color.BLACK));
            // A new listener is set on every bind and captures the product bound here, so a
            // recycled view reports its current item.
            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(View view) {
                    if (ProductListAdapter.this.itemListener != null) {
                        ProductListAdapter.this.itemListener.onProductSelected(product);
                    }
                }
            });
        } else if (_holder instanceof TitleViewHolder) {
            TitleViewHolder holder = (TitleViewHolder)_holder;
            // Both title buttons navigate through the toolbar listener with a null argument, to
            // the counter page and the menu page.
            holder.counterView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(View view) {
                    if (ProductListAdapter.this.toolbarListener != null) {
                        ProductListAdapter.this.toolbarListener.navigate(TradePage.Counter, null);
                    }
                }
            });
            holder.menuView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(View view) {
                    if (ProductListAdapter.this.toolbarListener != null) {
                        ProductListAdapter.this.toolbarListener.navigate(TradePage.Menu, null);
                    }
                }
            });
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Only types 0 and 2 are inflated, the two values getItemViewType returns; any other type
        // leaves the holder null.
        switch (viewType) {
            case 0:
                itemView = inflater.inflate(R.layout.ttl_main_title, viewGroup, false);
                viewHolder = new TitleViewHolder(itemView);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.ttl_productlist_item, viewGroup, false);
                viewHolder = new ProductViewHolder(itemView);
                break;
        }

        return viewHolder;
    }

    @Override
    public final int getItemCount() {
        // Three products with a header give 4 rows; no products with a header give 1.
        return ((this.products != null) ? this.products.size() : 0) + (this.hasHeader ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 2 is used for every product row, whether or not there is a header.
        return this.hasHeader && position == 0 ? 0 : 2;
    }

    public static final class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView lastRateLabel;
        TextView lastRateText;
        TextView daysLabel;
        TextView daysText;
        TextView amountText;
        TextView amountDescText;

        /**
         * Looks up each row view once so later binds reuse them.
         */
        private ProductViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.nameTv);
            this.lastRateLabel = (TextView) itemView.findViewById(R.id.lastRateLbl);
            this.lastRateText = (TextView) itemView.findViewById(R.id.lastRateTv);
            this.daysLabel = (TextView) itemView.findViewById(R.id.daysLbl);
            this.daysText = (TextView) itemView.findViewById(R.id.daysTv);
            this.amountText = (TextView) itemView.findViewById(R.id.amtTv);
            this.amountDescText = (TextView) itemView.findViewById(R.id.amtDescTv);
        }
    }

    public static final class TitleViewHolder extends RecyclerView.ViewHolder {
        private View counterView;
        private View menuView;

        private TitleViewHolder(View itemView) {
            super(itemView);
            counterView = itemView.findViewById(R.id.ttlCounterTv);
            menuView = itemView.findViewById(R.id.ttlMenuTv);
        }
    }
}
