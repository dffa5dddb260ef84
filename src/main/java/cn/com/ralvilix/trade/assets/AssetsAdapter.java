/*
 * Feeds a RecyclerView with a fund-summary row at adapter position 0, a column-header row at
 * position 1, and one row per Position after that. The owner writes fund data and the position
 * list straight into the package-visible fields, then calls notifyDataSetChanged. Tapping a
 * position row selects it and shows its button bar. The buy, sell, modify-cost and quote buttons
 * then pass the selected Position to the PositionListener. The selection is kept as a Position
 * reference, so it still holds when views are recycled.
 */
package cn.com.ralvilix.trade.assets;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.quote.Currency;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.PositionAdapter;
import cn.com.ralvilix.jl.R;

import java.util.ArrayList;
import java.util.EnumMap;

public final class AssetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder for row 0; its itemView is the FundSummaryView built in onCreateViewHolder, which is
     * why onBindViewHolder can cast it back.
     */
    public static final class FundViewHolder extends RecyclerView.ViewHolder {

        public FundViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for position rows; the tag set on positionBar points back to this holder, so the one
     * shared row click listener can tell which row was tapped.
     */
    public static final class PositionViewHolder extends PositionAdapter.PositionViewHolder {
        private final ViewGroup positionBar;
        private final ViewGroup buttonBar;
        private final TextView buyButton;
        private final TextView sellButton;
        private final TextView modifyCostButton;
        private final TextView quoteButton;

        /**
         * The Position last bound here; the click listener compares it with the adapter's
         * selection because a recycled holder can now carry a different Position.
         */
        Position position;

        public PositionViewHolder(View itemView) {
            super(itemView);
            positionBar = (ViewGroup) itemView.findViewById(R.id.positionBar);
            buttonBar = (ViewGroup) itemView.findViewById(R.id.buttonBar);
            buyButton = (TextView) itemView.findViewById(R.id.buy);
            sellButton = (TextView) itemView.findViewById(R.id.sell);
            modifyCostButton = (TextView) itemView.findViewById(R.id.modifyCost);
            quoteButton = (TextView) itemView.findViewById(R.id.hq);
            positionBar.setTag(this);
        }

        /**
         * GONE rather than INVISIBLE, so a collapsed bar takes no height in the row.
         */
        public final void setButtonBarVisible(boolean visible) {
            if (visible) {
                buttonBar.setVisibility(View.VISIBLE);
            } else {
                buttonBar.setVisibility(View.GONE);
            }
        }

        /**
         * Buy and sell show only for A-share, Stock Connect or three-board positions; other kinds
         * get INVISIBLE, which keeps the buttons' space in the bar. With a null position the
         * buttons keep whatever visibility the recycled view last had.
         */
        public final void bindPosition(Position position) {
            super.bind(position);
            this.position = position;
            if (position != null) {
                if (position.isAShare() || position.isStockConnect() || position.isThreeBoard()) {
                    buyButton.setVisibility(View.VISIBLE);
                    sellButton.setVisibility(View.VISIBLE);
                } else {
                    buyButton.setVisibility(View.INVISIBLE);
                    sellButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Row action callbacks; scrollTo receives an adapter position, which counts the two fixed
     * rows, not an index into the position list.
     */
    public interface PositionListener {
        void buy(Position position);

        void sell(Position position);

        void showQuote(Position position);

        void scrollTo(int position);

        void modifyCost(Position position);

        void onFundDetailClick();
    }

    /**
     * View types are chosen by adapter position alone in getItemViewType, never by the data.
     */
    private final static int VIEW_TYPE_FUND = 1;
    private final static int VIEW_TYPE_HEADER = 2;
    private final static int VIEW_TYPE_POSITION = 0;

    /**
     * Filled by the owner before notifyDataSetChanged; while it is null the fund row's views are
     * left as they are.
     */
    EnumMap<FieldKey, Object> fundData;
    ArrayList<Position> positions;
    float marketValue;

    private final View.OnClickListener fundDetailClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            listener.onFundDetailClick();
        }
    };

    final PositionListener listener;

    public AssetsAdapter(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * The highlighted holder and the Position it showed when selected; both null means no row is
     * selected.
     */
    PositionViewHolder selectedHolder;
    Position selectedPosition;

    /**
     * The previous holder's bar is hidden first on every tap. If the tapped holder is the selected
     * one and is still bound to the selected Position, the selection is cleared. Otherwise the
     * tapped row becomes selected, its bar is shown and the list is asked to scroll to it. For
     * example, tapping row A twice shows and then hides A's bar, while tapping A and then B hides
     * A's bar and shows B's.
     */
    private final View.OnClickListener positionClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {

            if (selectedHolder != null) {
                selectedHolder.setButtonBarVisible(false);
            }

            // With no selection, selectedHolder is null and cannot equal the holder stored as the
            // tag, so a first tap always selects.
            if (selectedHolder == v.getTag() && selectedHolder.position == selectedPosition) {
                selectedHolder = null;
                selectedPosition = null;
            } else {
                selectedHolder = (PositionViewHolder) v.getTag();
                selectedHolder.setButtonBarVisible(true);
                selectedPosition = selectedHolder.position;
                int position = selectedHolder.getAdapterPosition();
                listener.scrollTo(position);
            }
        }
    };

    /**
     * This and the next three listeners act only while a row is selected. They pass the selected
     * Position, not the holder, so the action goes to the right data even after the holder is
     * rebound.
     */
    private final View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (selectedPosition != null) {
                listener.buy(selectedPosition);
            }
        }
    };

    private final View.OnClickListener sellClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (selectedPosition != null) {
                listener.sell(selectedPosition);
            }

        }
    };

    private final View.OnClickListener modifyCostClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (selectedPosition != null) {
                listener.modifyCost(selectedPosition);
            }
        }
    };

    private final View.OnClickListener quoteClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (selectedPosition != null) {
                listener.showQuote(selectedPosition);
            }
        }
    };

    @Override
    public final int getItemCount() {
        // Two fixed rows come before the positions. Three positions give five items, with adapter
        // positions 2 to 4 mapping to list indices 0 to 2. A null list still yields the fund and
        // header rows.
        return positions != null ? 2 + positions.size() : 2;
    }

    @Override
    public final int getItemViewType(int position) {
        // Positions 0 and 1 always get the fund and header types; every later position is a
        // position row.
        switch (position) {
            case 0:
                return VIEW_TYPE_FUND;

            case 1:
                return VIEW_TYPE_HEADER;

            default:
                return VIEW_TYPE_POSITION;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder v, final int position) {
        if (v instanceof FundViewHolder) {
            if (fundData != null) {
                FundSummaryView fundView = (FundSummaryView) ((FundViewHolder) v).itemView;
                // The currency label is replaced only when the money-type code maps to a known
                // Currency; otherwise it keeps its current text.
                Object value = fundData.get(FieldKey.YZTRANS_MONEYTYPE);
                if (value != null) {
                    Currency moneyType = Currency.fromCode(value.toString());
                    if (moneyType != null) {
                        fundView.totalAssetsLabel.setText("总资产（" + moneyType.name + "）");
                    }
                }

                // A key missing from the map shows "--"; only the profit field also gets a gain or
                // loss colour.
                fundView.bindValue(fundData, FieldKey.MARKETVALUE, fundView.marketValueView);
                fundView.bindValue(fundData, FieldKey.STKVALUE, fundView.stockValueView);
                fundView.bindValue(fundData, FieldKey.PROINCOME, fundView.profitView);
                fundView.bindValue(fundData, FieldKey.FUND_AVL, fundView.fundAvailableView);
                fundView.bindValue(fundData, FieldKey.MAXDRAW, fundView.maxDrawView);
            }
        } else if (!(v instanceof HeaderViewHolder)) {
            // position rows follow the fund row and the header row
            Position position1 = null;
            // The bounds check covers binding before the list arrives or after it shrinks; an
            // index out of range leaves position1 null.
            if (this.positions != null && 2 <= position && position - 2 < this.positions.size()) {
                position1 = this.positions.get(position - 2);
            }
            ((PositionViewHolder) v).bindPosition(position1);
            // Matching by reference lets whichever holder now shows the selected Position become
            // selectedHolder and show the bar; every other rebind hides the bar.
            if (position1 == selectedPosition) {
                selectedHolder = (PositionViewHolder) v;
                ((PositionViewHolder) v).setButtonBarVisible(true);
            } else {
                ((PositionViewHolder) v).setButtonBarVisible(false);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {

            case VIEW_TYPE_FUND:
                // The fund row is built in code rather than inflated, and its fund-detail click is
                // wired once, when it is created.
                FundSummaryView fundView = new FundSummaryView(parent.getContext());
                fundView.setOnClickFundDetailListener(fundDetailClickListener);
                return new FundViewHolder(fundView);

            case VIEW_TYPE_HEADER:
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.assets_position_header, parent, false);
                return new HeaderViewHolder(row);

            case VIEW_TYPE_POSITION:
            default:
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.assets_position_item, parent, false);
                PositionViewHolder holder = new PositionViewHolder(row);
                // The row tap is always wired, but the action buttons get listeners only when a
                // PositionListener exists; with none, tapping them does nothing.
                holder.positionBar.setOnClickListener(positionClickListener);
                if (listener != null) {
                    holder.buyButton.setOnClickListener(buyClickListener);
                    holder.sellButton.setOnClickListener(sellClickListener);
                    holder.modifyCostButton.setOnClickListener(modifyCostClickListener);
                    holder.quoteButton.setOnClickListener(quoteClickListener);
                }

                return holder;
        }

    }

}
