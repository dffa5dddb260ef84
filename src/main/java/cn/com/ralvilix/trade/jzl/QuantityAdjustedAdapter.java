/*
 * Renders each row of the adjustable-quantity contract query as one list item and reports taps on
 * it. onCreateViewHolder inflates the item layout and wraps it in QuantityAdjustedViewHolder,
 * which finds its five text views once. onBindViewHolder turns the row at a position, from the
 * base adapter's getRow, into a name-keyed field map and copies five named fields into the views.
 * A tap passes that same row to the base adapter's listener, when one is set.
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

public final class QuantityAdjustedAdapter extends BaseNestedAdapter {


    // Provide a reference to the views for each data item
    public final class QuantityAdjustedViewHolder extends RecyclerView.ViewHolder {
        TextView productName;    //产品简称
        TextView lastRate;       //预估年收益率
        TextView matchDate;      //成交日期
        TextView endDate;       //到期日期
        TextView contractQty;        //持购回数量

        /**
         * Each view is found once per inflated item, so rebinding a recycled item does no further
         * lookups.
         */
        public QuantityAdjustedViewHolder(View view) {
            super(view);
            productName = (TextView)view.findViewById(R.id.prdname);
            lastRate = (TextView)view.findViewById(R.id.ydnsyl);
            matchDate = (TextView)view.findViewById(R.id.cjrq);
            endDate = (TextView)view.findViewById(R.id.dqrq);
            contractQty = (TextView)view.findViewById(R.id.kxzsl);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        QuantityAdjustedViewHolder viewHolder = (QuantityAdjustedViewHolder) holder;
        // The names below must match keys in this map; for example "contqty" fills the
        // held-quantity view.
        final HashMap<String, QueryField> result = FieldMapUtil.toFieldMap(getRow(position));

        FieldMapUtil.bindFieldByName(viewHolder.productName, result, "prodname");
        FieldMapUtil.bindFieldByName(viewHolder.lastRate, result, "lastrate1");
        FieldMapUtil.bindFieldByName(viewHolder.matchDate, result, "matchdate2");
        FieldMapUtil.bindFieldByName(viewHolder.endDate, result, "enddate2");
        FieldMapUtil.bindFieldByName(viewHolder.contractQty, result, "contqty");

        // The listener is replaced on every bind, so a recycled item reports the row it was most
        // recently bound to.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while no listener is registered.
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
        // attachToRoot is false because the RecyclerView adds the item itself; the parent only
        // supplies layout params.
        View itemView = inflater.inflate(R.layout.jzl_quantity_adjusted_item, parent, false);
        return new QuantityAdjustedViewHolder(itemView);
    }

}
