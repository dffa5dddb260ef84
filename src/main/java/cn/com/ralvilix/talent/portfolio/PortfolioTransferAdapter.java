/*
 * Lists one date's portfolio adjustment records under a header row that shows that date. Row 0 is
 * the header and each later row is one record, so the list is empty when no records are set and
 * otherwise has one row more than the records. Clicking the header passes the full record list to
 * the more-records listener, and clicking a record passes that record to the click listener.
 */
package cn.com.ralvilix.talent.portfolio;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.TalentTradeRecord;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public final class PortfolioTransferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<TalentTradeRecord> items;
    String groupDate;
    ArrayList<TalentTradeRecord> allTransfers;
    OnMoreTransferListener moreListener;
    TransferClickListener clickListener;

    /**
     * Replaces all three references and redraws the whole list; a null items list gives zero rows.
     */
    public void setTransferRecords(ArrayList<TalentTradeRecord> items, String groupDate, ArrayList<TalentTradeRecord> allTransfers) {
        this.items = items;
        this.groupDate = groupDate;
        this.allTransfers = allTransfers;
        notifyDataSetChanged();
    }

    public PortfolioTransferAdapter(OnMoreTransferListener moreListener, TransferClickListener clickListener) {
        this.moreListener = moreListener;
        this.clickListener = clickListener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TransferTitleHolder) {
            final TransferTitleHolder titleHolder = (TransferTitleHolder) holder;
            titleHolder.bindTitle(titleHolder, "最新调仓", groupDate);
            // The listener is set on every bind, so a recycled header always reports the current
            // allTransfers.
            titleHolder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(final View v) {
                    if (moreListener != null)
                        moreListener.onMoreTransferClick(allTransfers);
                }
            });
        } else if (holder instanceof TradeRecordHolder) {
            // Row positions are shifted by one for the header: with 3 records there are 4 rows,
            // and row 3 binds items[2].
            final TalentTradeRecord item = items.get(position - 1);
            final TradeRecordHolder holder_ = (TradeRecordHolder) holder;
            TradeRecordHolder.bind(holder_, item);
            holder_.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(final View v) {
                    if (clickListener != null)
                        clickListener.onTransferClick(item);
                }
            });
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                final View titleView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.portfolio_detail_transfer_listtitle, parent, false);
                return new TransferTitleHolder(titleView);
            case 1:
                return null;
            case 2:
                final View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.portfolio_detail_transfer_listitem, parent, false);
                return new TradeRecordHolder(itemView);
        }
        return null;
    }

    @Override
    public final int getItemCount() {
        // Example: null or empty items give 0 rows, so a header is never shown alone; 5 records
        // give 6 rows.
        return items == null || items.size() == 0 ? 0 : items.size() + 1;
    }

    @Override
    public final int getItemViewType(final int position) {
        // Only view types 0 and 2 are produced here.
        if (position == 0)
            return 0;
        return 2;
    }

    static final class TransferTitleHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView dateView;

        public TransferTitleHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.nameTv);
            dateView = (TextView) itemView.findViewById(R.id.dateTv);
        }

        /**
         * The date is shown in parentheses after the title text.
         */
        static void bindTitle(TransferTitleHolder holder, String name, String date) {
            holder.nameView.setText(name);
            holder.dateView.setText("(" + date + ")");
        }
    }

    public interface OnMoreTransferListener {   //调仓记录栏点击查看更多
        void onMoreTransferClick(final ArrayList<TalentTradeRecord> items);
    }
}
