/*
 * Flattens two record lists into one scrolling list, with a section title above each non-empty
 * list. getItemViewType and getItem map each adapter position to a title, a trade record or a
 * holding record, and getItemCount counts the same layout. onBindViewHolder fills the holder for
 * that view type and passes the clicked record's id to the listener. TransferFragment sets the two
 * lists directly on the adapter and then calls notifyDataSetChanged.
 */
package cn.com.ralvilix.talent.stockportfolio;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.TalentHoldingRecord;
import cn.com.ralvilix.talent.focus.TalentTradeRecord;
import cn.com.ralvilix.talent.portfolio.OrderStatusHelper;
import cn.com.ralvilix.talent.portfolio.TradeFlagHelper;
import cn.com.ralvilix.util.ValueFormatter;
import cn.com.ralvilix.widget.CircleImageView;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.image.ImageLoader;

import java.util.ArrayList;

/**
 * The adapter for portfolio recyclerview
 */

public final class TransferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both title types use one layout and one holder, and onBindViewHolder tells them apart by
     * calling getItemViewType again.
     */
    private static final int VIEW_TITLE = 0;
    private static final int VIEW_TRANSFER_ITEM = 2;
    private static final int VIEW_POSITION_TITLE = 3;
    private static final int VIEW_POSITION_ITEM = 4;

    /**
     * Set directly by TransferFragment.onDataLoaded, and either list may be null. Any change needs
     * notifyDataSetChanged afterwards, because the position mapping is recalculated from these
     * lists on every call.
     */
    ArrayList<TalentHoldingRecord> positions;
    ArrayList<TalentTradeRecord> transferRecords;
    /**
     * May be null, in which case item clicks do nothing.
     */
    OnPortfolioClickListener listener;

    /**
     * constructor
     *
     * @param listener the portfolio click listener
     */
    public TransferAdapter(OnPortfolioClickListener listener) {
        this.listener = listener;
    }

    /**
     * the interface to listen to item click
     */
    public interface OnPortfolioClickListener {
        void onRecordClick(String id);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type outside the four constants, and getItemViewType never
        // returns such a type.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TRANSFER_ITEM: {
                View itemView = layoutInflater.inflate(R.layout.stockpfo_transfer_listitem, parent, false);
                holder = new TransferItemHolder(itemView);
                break;
            }
            case VIEW_POSITION_ITEM: {
                View itemView = layoutInflater.inflate(R.layout.stockpfo_position_listitem, parent, false);
                holder = new PositionHolder(itemView);
                break;
            }
            case VIEW_TITLE:
            case VIEW_POSITION_TITLE: {
                View itemView = layoutInflater.inflate(R.layout.stockpfo_listtitle, parent, false);
                holder = new TitleHolder(itemView);
                break;
            }
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always a title, and its type depends on which section comes first.
        if (position == 0) {
            return transferRecords == null || transferRecords.size() <= 0
                    ? VIEW_POSITION_TITLE
                    : VIEW_TITLE;
        }
        final int numOfTransferItems = transferRecords == null
                ? 0
                : transferRecords.size();
        // With 2 trades, positions 1 and 2 are trades, position 3 is the holdings title and
        // positions 4 onward are holdings.
        if (numOfTransferItems > 0) {
            if (position <= numOfTransferItems) {
                return VIEW_TRANSFER_ITEM;
            }
            if (position == numOfTransferItems + 1) {
                return VIEW_POSITION_TITLE;
            }
            return VIEW_POSITION_ITEM;
        }
        // With no trades, every position after the title at 0 is a holding.
        return VIEW_POSITION_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TitleHolder) {
            TitleHolder vh = (TitleHolder) holder;
            if (getItemViewType(position) == VIEW_TITLE) {
                TitleHolder.bind(vh, "当日委托", "");
                // The first section title never shows the divider above it.
                vh.dividerView.setVisibility(View.GONE);
            } else if (getItemViewType(position) == VIEW_POSITION_TITLE) {
                // The title's right-hand text shows how many holdings there are, or 0 when the
                // list is null.
                final String positionPercent = String.valueOf(positions == null ? 0 : positions.size()) + "个组合持有";
                TitleHolder.bind(vh, "持股组合", positionPercent);
                // The divider appears only when the holdings title follows the trade section, not
                // when it sits at the top.
                if (position == 0) {
                    vh.dividerView.setVisibility(View.GONE);
                } else {
                    vh.dividerView.setVisibility(View.VISIBLE);
                }
            }
        } else if (holder instanceof TransferItemHolder) {
            // getItem returns a trade for these positions, which is what makes the cast hold.
            final TalentTradeRecord record = (TalentTradeRecord) getItem(position);
            TransferItemHolder vh = (TransferItemHolder) holder;
            TransferItemHolder.bind(vh, record);
            // A new listener is set on every bind, so a recycled view reports the id of the record
            // it currently shows.
            vh.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(View v) {
                    if (listener != null) {
                        listener.onRecordClick(record.recordId);
                    }
                }
            });
        } else if (holder instanceof PositionHolder) {
            final TalentHoldingRecord holding = (TalentHoldingRecord) getItem(position);
            PositionHolder vh = (PositionHolder) holder;
            PositionHolder.bind(vh, holding);
            vh.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(View v) {
                    if (listener != null) {
                        listener.onRecordClick(holding.recordId);
                    }
                }
            });
        }
    }

    /**
     * Uses the same layout as getItemViewType. With 2 trades, position 1 gives trade 0 and
     * position 4 gives holding 4-2-2 = 0, while positions 0 and 3 are titles and return null. It
     * is only called for item holders, never for titles.
     */
    private Object getItem(int position) {
        final int numOfTransferItems = transferRecords == null
                ? 0
                : transferRecords.size();
        if (numOfTransferItems > 0) {
            if (position > 0 && position <= numOfTransferItems) {
                return transferRecords.get(position - 1);
            } else if (position > numOfTransferItems + 1) {
                return positions.get(position - numOfTransferItems - 2);
            }
            return null;
        }
        // With no trades, position p gives holding p-1, because only the title at 0 comes before
        // it.
        return positions.get(position - 1);
    }

    /**
     * Each non-empty list adds its size plus one title. With 2 trades and 3 holdings this gives 3
     * + 4 = 7, and with both lists empty or null it gives 0.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (transferRecords != null && transferRecords.size() > 0) {
            int num = transferRecords.size();
            itemCount += (num + 1);
        }
        if (positions != null && positions.size() > 0) {
            int num = positions.size();
            itemCount += (num + 1);
        }

        return itemCount;
    }

    /**
     * Holds the views for both section titles. dividerView is left for the adapter to show or
     * hide.
     */
    static final class TitleHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView rightText;
        private View dividerView;

        public TitleHolder(View view) {
            super(view);
            dividerView = view.findViewById(R.id.dividerBar);
            titleText = view.findViewById(R.id.titleTv);
            rightText = view.findViewById(R.id.rightTv);
        }

        /**
         * Sets only the two texts. The caller decides whether the divider is shown.
         */
        static void bind(TitleHolder vh, String title, String right) {
            vh.titleText.setText(title);
            vh.rightText.setText(right);
        }
    }

    /**
     * transfer item view holder
     */
    static final class TransferItemHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView flagText;
        private TextView timeText;
        private TextView priceText;
        private TextView numText;
        private TextView statusText;
        private TextView reasonText;

        TransferItemHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.portfolioNameTv);
            this.flagText = view.findViewById(R.id.bsFlagTv);
            this.timeText = view.findViewById(R.id.timeTv);
            this.priceText = view.findViewById(R.id.priceTv);
            this.numText = view.findViewById(R.id.numTv);
            this.statusText = view.findViewById(R.id.statusTv);
            this.reasonText = view.findViewById(R.id.reasonTv);
        }

        /**
         * The flag text and the status text go through the helper classes, and the reason text
         * carries a fixed label prefix.
         */
        static void bind(TransferItemHolder vh, TalentTradeRecord record) {
            vh.nameText.setText(record.name);
            TradeFlagHelper.bindFlag(vh.flagText, record.action);
            vh.timeText.setText(record.date);
            vh.priceText.setText(record.result);
            vh.numText.setText(record.count);
            vh.statusText.setText(OrderStatusHelper.statusText(record.statusText));
            vh.reasonText.setText("理由：" + record.description);
        }
    }

    /**
     * position item view holder
     */
    static final class PositionHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private CircleImageView headView;
        private TextView consultantText;
        private TextView yieldText;
        private TextView costText;
        private TextView percentText;

        PositionHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.portfolioNameTv);
            this.headView = view.findViewById(R.id.head);
            this.consultantText = view.findViewById(R.id.consultantNameTv);
            this.yieldText = view.findViewById(R.id.totalYieldTv);
            this.percentText = view.findViewById(R.id.positionPercentTv);
            this.costText = view.findViewById(R.id.costPriceTv);
        }

        /**
         * A default head image is used alongside the record photo. A null profit or cost is shown
         * as empty text, and a non-null one gets a percent sign.
         */
        static void bind(PositionHolder vh, TalentHoldingRecord record) {
            vh.nameText.setText(record.name);
            ImageLoader.display(vh.headView, record.photo, R.drawable.default_head);
            vh.consultantText.setText(record.ucName);
            vh.yieldText.setText(record.profit == null ? "" : record.profit + "%");
            // The yield text's color comes from ValueFormatter based on the raw profit value.
            vh.yieldText.setTextColor(ValueFormatter.colorForChangeText(record.profit));
            vh.costText.setText(record.sold);
            vh.percentText.setText(record.cost == null ? "" : record.cost + "%");
        }
    }
}
