/*
 * Binds target-security rows to list cards. onCreateViewHolder inflates the item layout, and the
 * holder looks up six TextViews once. onBindViewHolder fills them with the name, code, two status
 * descriptions, market and update fields through EnumTextBinder. The same adapter shows both the
 * normal list and the search results that TargetFragment sets on it.
 */
package cn.com.ralvilix.trade.hksc;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.EnumTextBinder;
import cn.com.ralvilix.trade.query.BaseListAdapter;

public final class TargetAdapter extends BaseListAdapter {
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TargetHolder targetHolder = (TargetHolder) holder;
        EnumMap<FieldKey, Object> rowData = getRowData(position);
        // When no row exists at this position, nothing is written, and the views keep whatever
        // text they last had.
        if (rowData != null) {
            EnumTextBinder.bindField(targetHolder.nameView, rowData, FieldKey.NAME);
            EnumTextBinder.bindField(targetHolder.codeView, rowData, FieldKey.CODE);
            // The two status views take two different status-description fields, ZSTRDSTATUSDESC
            // and LGTRDSTATUSDESC, in the order the holder declares them.
            EnumTextBinder.bindField(targetHolder.fullStatusView, rowData, FieldKey.ZSTRDSTATUSDESC);
            EnumTextBinder.bindField(targetHolder.zeroStatusView, rowData, FieldKey.LGTRDSTATUSDESC);
            EnumTextBinder.bindField(targetHolder.marketView, rowData, FieldKey.MARKETDESC);
            EnumTextBinder.bindField(targetHolder.dateView, rowData, FieldKey.UPDATE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the item layout's params are resolved against parent, and
        // RecyclerView adds the view itself.
        View holderView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trade_hksc_target_query_item, parent, false);
        return new TargetHolder(holderView);
    }

    /**
     * Has no click listener, so taps on a card do nothing.
     */
    public final class TargetHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView codeView;
        private TextView fullStatusView;
        private TextView zeroStatusView;
        private TextView marketView;
        private TextView dateView;

        public TargetHolder(View holderView) {
            super(holderView);

            nameView = holderView.findViewById(R.id.name);
            codeView = holderView.findViewById(R.id.code);
            fullStatusView = holderView.findViewById(R.id.fullstatus);
            zeroStatusView = holderView.findViewById(R.id.zerostatus);
            marketView = holderView.findViewById(R.id.market);
            dateView = holderView.findViewById(R.id.date);
        }
    }
}
