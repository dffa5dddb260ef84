/*
 * RecyclerView adapter for yield rows, each showing the TDATE and NAV fields of a row map obtained
 * from BaseListAdapter. onCreateViewHolder inflates the row layout and finds both text views once,
 * and onBindViewHolder fills them for each position.
 */
package cn.com.ralvilix.trade.cashproduct;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.format.EnumTextBinder;
import cn.com.ralvilix.trade.query.BaseListAdapter;

import java.util.EnumMap;

public final class CashYieldAdapter extends BaseListAdapter {

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        YieldViewHolder vh = (YieldViewHolder) holder;

        EnumMap<FieldKey, Object> data = getRowData(position);
        // A position with no data leaves the recycled holder's earlier text in place.
        if (data != null) {
            EnumTextBinder.bindField(vh.dateText, data, FieldKey.TDATE);
            EnumTextBinder.bindField(vh.yieldText, data, FieldKey.NAV);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View content = inflater.inflate(R.layout.cash_query_yeild_item, viewGroup, false);
        // Every row uses this one holder type, so the cast in onBindViewHolder always holds.
        return new YieldViewHolder(content);
    }

    public final class YieldViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;
        private TextView yieldText;

        public YieldViewHolder(View content) {
            super(content);

            dateText = content.findViewById(R.id.date);
            yieldText = content.findViewById(R.id.yield);
        }

    }
}
