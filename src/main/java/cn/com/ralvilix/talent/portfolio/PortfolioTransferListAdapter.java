/*
 * Lists a portfolio's trades grouped by date, with a header row for each date followed by that
 * date's trade rows. The fragment fills dates, itemsByDate and dateOffsets, where dateOffsets
 * gives the row of each date's header. getItemCount, getItemViewType and onBindViewHolder all
 * derive rows from those three collections, so the three must agree. Clicking a trade row hands
 * its TalentTradeRecord to the TransferClickListener.
 */
package cn.com.ralvilix.talent.portfolio;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.talent.consultant.NameViewHolder;
import cn.com.ralvilix.talent.focus.TalentTradeRecord;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.HashMap;

//组合调仓明细
public final class PortfolioTransferListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Dates in display order. Each one needs an entry in dateOffsets, because the lookups unbox
     * that Integer.
     */
    ArrayList<String> dates;
    HashMap<String, ArrayList<TalentTradeRecord>> itemsByDate;
    /**
     * Header row of each date. For example, a date with 2 trades at row 0 puts the next date's
     * header at row 3.
     */
    HashMap<String, Integer> dateOffsets;
    TransferClickListener clickListener;

    public PortfolioTransferListAdapter(TransferClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vholder, int position) {
        if (vholder instanceof NameViewHolder) {
            final NameViewHolder holder = (NameViewHolder)vholder;
            // The header text is the date whose offset equals this row; it stays empty if none
            // matches.
            String date = "";
            for (String listItem : dates) {
                int offset = dateOffsets.get(listItem);
                if (position == offset) {
                    date = listItem;
                    break;
                }
            }
            NameViewHolder.setName(holder, date);
        } else if (vholder instanceof TradeRecordHolder) {
            TalentTradeRecord ht;
            int posInList = 0;
            int offset = 0;
            int offsetEnd = 0;
            int j = dates.size();
            // ht stays null if no range matches, and is then bound as null.
            ht = null;
            //查找指定日期对应的项数
            for (int i = 0; i < j; i++) {
                //获取上一日期对应的offset
                posInList = i - 1 < 0 ? 0 : i - 1;
                // For date i, rows strictly between the previous header and date i's header belong
                // to the previous date, and rows after the last header belong to the last date.
                // Example with headers at 0 and 3: row 1 matches at i = 1 and becomes index 0 of
                // the first date, and row 4 lies past the last header, so it becomes index 0 of
                // the second date.
                offset = dateOffsets.get(dates.get(posInList)).intValue();
                //查找position(调仓日期)下的交易项
                offsetEnd = dateOffsets.get(dates.get(i));
                if (position > offset && position < offsetEnd) {
                    // Subtracting the header row and the rows before it gives the index within
                    // that date's list.
                    position = position - offset - 1;
                    ht = itemsByDate.get(dates.get(posInList)).get(position);
                    break;
                }
                else if (position > offsetEnd && i == j - 1) {
                    position = position - offsetEnd - 1;
                    ht = itemsByDate.get(dates.get(i)).get(position);
                    break;
                }
            }
            final TradeRecordHolder holder = (TradeRecordHolder)vholder;
            TradeRecordHolder.bind(holder, ht);
            final TalentTradeRecord clickedRecord = ht;
            // Set again on each bind, so a recycled row reports the record it now shows.
            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void dispatchClick(View v) {
                    if (clickListener != null)
                        clickListener.onTransferClick(clickedRecord);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only type 0 (header) and type 2 (trade) are produced; any other type returns null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.consultant_listtitle, parent, false);
                holder = new NameViewHolder(headerView);
                break;
            case 2:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolio_detail_transfer_listitem, parent, false);
                holder = new TradeRecordHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // Counts one header plus one row per trade for each date with a non-empty list; for
        // example, dates with 2 and 1 trades give 5 rows.
        int cnt = 0;
        for (String date : dates) {
            ArrayList<TalentTradeRecord> list = itemsByDate.get(date);
            if (list != null && list.size() > 0) {
                cnt++;
                cnt += list.size();
            }
        }
        return cnt;
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a header when it equals some date's offset; every other row is a trade.
        for (String date : dates) {
            if (position == dateOffsets.get(date)) {
                return 0;
            }
        }
        return 2;
    }
}
