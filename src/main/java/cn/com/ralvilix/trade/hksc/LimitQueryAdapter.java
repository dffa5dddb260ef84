/*
 * Shows rows of a quota and market-status query in a RecyclerView list. Each row inflates one item
 * layout, caches its six TextViews in LimitQueryHolder, and is filled in onBindViewHolder from the
 * row's FieldKey map through EnumTextBinder.bindField.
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

public final class LimitQueryAdapter extends BaseListAdapter {

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LimitQueryHolder viewHolder = (LimitQueryHolder) holder;
        EnumMap<FieldKey, Object> rowData = getRowData(position);
        // If there is no data for this position, nothing is bound, and a recycled view keeps its
        // previous text.
        if (rowData == null) {
            return;
        }
        // The holder's fields are declared in a different order from these calls; only the pairing
        // of each key with its view matters.
        EnumTextBinder.bindField(viewHolder.marketDesc, rowData, FieldKey.MARKETDESC);
        EnumTextBinder.bindField(viewHolder.updateDate, rowData, FieldKey.UPDATE);
        EnumTextBinder.bindField(viewHolder.quotaBalance, rowData, FieldKey.QUOTABAL);
        EnumTextBinder.bindField(viewHolder.quotaAvailable, rowData, FieldKey.QUOTAAVL);
        EnumTextBinder.bindField(viewHolder.marketStatus, rowData, FieldKey.MKTTRDSTATUS);
        EnumTextBinder.bindField(viewHolder.quotaStatus, rowData, FieldKey.QUOTASTATUS);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself, while parent still
        // supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_hksc_limit_query_item, parent, false);
        return new LimitQueryHolder(v);
    }

    public final class LimitQueryHolder extends RecyclerView.ViewHolder {
        private TextView marketDesc;
        private TextView updateDate;
        private TextView marketStatus;
        private TextView quotaBalance;
        private TextView quotaAvailable;
        private TextView quotaStatus;

        /**
         * Binds each field to its view id in the item layout once, when the row view is created,
         * so binding only has to set text.
         */
        public LimitQueryHolder(View itemView) {
            super(itemView);

            marketDesc = (TextView) itemView.findViewById(R.id.market);
            updateDate = (TextView) itemView.findViewById(R.id.gxrq);
            quotaBalance = (TextView) itemView.findViewById(R.id.mrcsed);
            quotaAvailable = (TextView) itemView.findViewById(R.id.rzsyed);
            marketStatus = (TextView) itemView.findViewById(R.id.scjyzt);
            marketStatus = (TextView) itemView.findViewById(R.id.scjyzt);
            quotaStatus = (TextView) itemView.findViewById(R.id.edzt);
        }
    }
}
