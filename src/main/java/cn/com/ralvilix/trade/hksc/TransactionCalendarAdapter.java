/*
 * Shows transaction calendar rows in a RecyclerView. onCreateViewHolder inflates one item layout
 * and caches its four text views in a CalendarViewHolder, and onBindViewHolder fills those views
 * from the row map that BaseListAdapter returns for each position.
 */
package cn.com.ralvilix.trade.hksc;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.EnumTextBinder;
import cn.com.ralvilix.trade.query.BaseListAdapter;

import java.util.EnumMap;

public final class TransactionCalendarAdapter extends BaseListAdapter {
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because this adapter's onCreateViewHolder is what builds the holders it
        // is asked to bind.
        final CalendarViewHolder calHolder = (CalendarViewHolder) holder;
        EnumMap<FieldKey, Object> data = getRowData(i);
        // A null row leaves the holder untouched, so a recycled view keeps showing the text of the
        // row it held before.
        if (data != null) {
            EnumTextBinder.bindField(calHolder.marketText, data, FieldKey.MARKETDESC);
            EnumTextBinder.bindField(calHolder.dateText, data, FieldKey.PHYDATE);
            EnumTextBinder.bindField(calHolder.businessFlagText, data, FieldKey.BUSINESSFLAGDESC);
            EnumTextBinder.bindField(calHolder.commitFlagText, data, FieldKey.COMMITFLAGDESC);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the item the parent's layout params
        // while leaving RecyclerView to add the view itself.
        final View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.trade_hksc_transaction_calendar_item,
                        viewGroup, false);
        return new CalendarViewHolder(v);
    }

    public final class CalendarViewHolder extends RecyclerView.ViewHolder {

        private TextView marketText;
        private TextView dateText;
        private TextView businessFlagText;
        private TextView commitFlagText;

        public CalendarViewHolder(View itemView) {
            super(itemView);
            marketText = (TextView) itemView.findViewById(R.id.market);
            dateText = (TextView) itemView.findViewById(R.id.date);
            businessFlagText = (TextView) itemView.findViewById(R.id.jyrbs);
            commitFlagText = (TextView) itemView.findViewById(R.id.jsrbs);
        }
    }
}
