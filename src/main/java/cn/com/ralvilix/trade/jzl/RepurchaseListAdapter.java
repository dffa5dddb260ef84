/*
 * Shows each existing contract as one jzl_repurchase_item card of six fields looked up by name:
 * product name, two rates, match and end dates, and remaining quantity. A tapped row is forwarded
 * to the listener the owning fragment set.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;

public final class RepurchaseListAdapter extends BaseNestedAdapter {

    /**
     * Holds the six text views of one card, found once when the holder is created.
     */
    public final class RepurchaseViewHolder extends RecyclerView.ViewHolder {
        TextView productNameView;
        TextView lastRateView;
        TextView callRateView;
        TextView matchDateView;
        TextView endDateView;
        TextView remainQtyView;

        public RepurchaseViewHolder(View itemView) {
            super(itemView);
            productNameView = itemView.findViewById(R.id.prdname);
            lastRateView = itemView.findViewById(R.id.ydnsyl);
            callRateView = itemView.findViewById(R.id.tqghnsyl);
            matchDateView = itemView.findViewById(R.id.cjrq);
            endDateView = itemView.findViewById(R.id.dqrq);
            remainQtyView = itemView.findViewById(R.id.gyyghsl);
        }
    }

    /**
     * Converts the row into a name-keyed map once, then binds each view from its field name.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RepurchaseViewHolder viewHolder = (RepurchaseViewHolder) holder;

        HashMap<String, QueryField> map = FieldMapUtil.toFieldMap(getRow(position));

        FieldMapUtil.bindFieldByName(viewHolder.productNameView, map, "prodname");
        FieldMapUtil.bindFieldByName(viewHolder.lastRateView, map, "lastrate1");
        FieldMapUtil.bindFieldByName(viewHolder.callRateView, map, "callrate1");
        FieldMapUtil.bindFieldByName(viewHolder.matchDateView, map, "matchdate2");
        FieldMapUtil.bindFieldByName(viewHolder.endDateView, map, "enddate2");
        FieldMapUtil.bindFieldByName(viewHolder.remainQtyView, map, "remainqty1");

        // The handler keeps the position of this bind and reports that row only if a listener has
        // been set.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRowsChanged(getRow(position));
                }
            }
        });
    }

    /**
     * A single view type, so every row inflates the same card layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = inflater.inflate(R.layout.jzl_repurchase_item, parent, false);

        return new RepurchaseViewHolder(itemView);
    }

}
