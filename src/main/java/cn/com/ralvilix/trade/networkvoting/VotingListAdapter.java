/*
 * Binds rows of the meeting list and reports taps on them. onBindViewHolder turns each row's
 * QueryField list into a key map and uses it to fill the name, code, meeting begin and end dates
 * and a market mark. The holder keeps the row index of its current binding, so its click handler
 * can fetch that row again through getRow and pass it to itemListener.
 */
package cn.com.ralvilix.trade.networkvoting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.util.MarketLabels;

import java.util.ArrayList;
import java.util.HashMap;

public final class VotingListAdapter extends BaseNestedAdapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rholder, int row) {
        final VotingItemHolder holders = (VotingItemHolder)rholder;
        final ArrayList<QueryField> fields = getRow(row);
        final HashMap<String, QueryField> map = FieldMapUtil.toFieldMap(fields);
        // Stored on the holder because the click handler needs the row of the current binding,
        // which changes as holders are recycled.
        holders.position = row;

        final TextView nameView = holders.nameView;
        final TextView codeView = holders.codeView;
        final TextView beginDateView = holders.beginDateView;
        final TextView endDateView = holders.endDateView;
        final TextView marketView = holders.marketView;

        FieldMapUtil.bindField(nameView, map, FieldKey.NAME);
        FieldMapUtil.bindField(codeView, map, FieldKey.CODE);
        FieldMapUtil.bindField(beginDateView, map, FieldKey.MEETINGDATEBEGIN);
        FieldMapUtil.bindField(endDateView, map, FieldKey.MEETINGDATEEND);

        // The market view is hidden when the row has no market field.
        QueryField marketField = map.get(FieldKey.MARKET.key);
        if (marketField != null) {
            MarketLabels.setMarketMark(marketView, marketField.fieldValue);
        } else {
            marketView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_networkvoting_list_item, parent, false);
        return new VotingItemHolder(v);
    }

    /**
     * Package-private so VotingListFragment can assign it after creating the adapter; while it is
     * null, taps are ignored.
     */
    VotingItemListener itemListener;

    /**
     * The whole item view is the click target, registered in the constructor.
     */
    public final class VotingItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        TextView nameView;
        TextView codeView;
        TextView beginDateView;
        TextView endDateView;
        TextView marketView;

        public VotingItemHolder(View v2) {
            super(v2);
            v2.setOnClickListener(this);

            nameView = (TextView) v2.findViewById(R.id.stockName);
            codeView = (TextView) v2.findViewById(R.id.stockCode);
            beginDateView = (TextView) v2.findViewById(R.id.beginDate);
            endDateView = (TextView) v2.findViewById(R.id.endDate);
            marketView = (TextView) v2.findViewById(R.id.hs);
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                // Passes the tapped row's raw field list, the same data the row was bound from,
                // rather than the key map.
                itemListener.onItemClick(getRow(position));
            }
        }
    }

    /**
     * Implemented by the host activity of VotingListFragment, which casts its context to this type
     * in onAttach.
     */
    public interface VotingItemListener {
        void onItemClick(ArrayList<QueryField> data);
    }
}
