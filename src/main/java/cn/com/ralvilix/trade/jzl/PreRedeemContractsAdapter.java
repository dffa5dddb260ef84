/*
 * Renders each row of the early-buy-back contract query as one list item and reports taps on it.
 * onCreateViewHolder inflates the item layout and wraps it in PreRedeemViewHolder, which finds its
 * six text views once. onBindViewHolder takes the row at a position from the base adapter's
 * getRow, turns it into a name-keyed field map and copies six named fields into those views. A tap
 * passes that same row to the base adapter's listener, when one is registered.
 */
package cn.com.ralvilix.trade.jzl;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;

import java.util.HashMap;

public final class PreRedeemContractsAdapter extends BaseNestedAdapter {


    // Provide a reference to the views for each data item
    public final class PreRedeemViewHolder extends RecyclerView.ViewHolder {
        TextView productName;    //产品简称
        TextView lastRate;       //预估年收益率
        TextView callRate;       //提前购回年收益率
        TextView matchDate;      //成交日期
        TextView endDate;       //到期日期
        TextView remainQty;      //可提前购回数量

        /**
         * Each view is found once per inflated item, so rebinding a recycled item does no further
         * id lookups.
         */
        public PreRedeemViewHolder(View view) {
            super(view);
            productName = (TextView)view.findViewById(R.id.prdname);
            lastRate = (TextView)view.findViewById(R.id.ydnsyl);
            callRate = (TextView)view.findViewById(R.id.tqghnsyl);
            matchDate = (TextView)view.findViewById(R.id.cjrq);
            endDate = (TextView)view.findViewById(R.id.dqrq);
            remainQty = (TextView)view.findViewById(R.id.ktqghsl);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PreRedeemViewHolder viewHolder = (PreRedeemViewHolder) holder;
        // The names passed below must match keys in this map; for example "lastrate1" fills the
        // estimated annual yield view and "remainqty1" the quantity still eligible for early
        // buy-back.
        final HashMap<String, QueryField> result = FieldMapUtil.toFieldMap(getRow(position));

        FieldMapUtil.bindFieldByName(viewHolder.productName, result, "prodname");
        FieldMapUtil.bindFieldByName(viewHolder.lastRate, result, "lastrate1");
        FieldMapUtil.bindFieldByName(viewHolder.callRate, result, "callrate1");
        FieldMapUtil.bindFieldByName(viewHolder.matchDate, result, "matchdate2");
        FieldMapUtil.bindFieldByName(viewHolder.endDate, result, "enddate2");
        FieldMapUtil.bindFieldByName(viewHolder.remainQty, result, "remainqty1");

        // The click listener is replaced on every bind, so a recycled item view reports the row it
        // was most recently bound to.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while no listener is set; PreRedeemContractsFragment registers
                // itself in createAdapter.
                if(listener != null) {
                    listener.onRowsChanged(getRow(position));
                }
            }
        });
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the item itself; the parent is
        // passed only so the layout params in the item layout are resolved.
        View itemView = inflater.inflate(R.layout.jzl_preredeem_contracts_item, parent, false);
        return new PreRedeemViewHolder(itemView);
    }
}
