/*
 * Shows order records as clickable items, reading each row from BaseNestedAdapter as a map from
 * field name to QueryField. Each bind keeps only the fields this item uses, then fills the product
 * name, business type flag, date and time, amount and its label, and the order serial number. A
 * click reports only the adapter index of the item; OtcOrderQueryFragment sets itself as the
 * listener and resolves that index to the order's data.
 */
package cn.com.ralvilix.trade.otc;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;

import java.util.Map;

public final class OtcOrderQueryAdapter extends BaseNestedAdapter {
    /**
     * Package-private so the fragment can assign it; while it is null, clicks are ignored.
     */
    OnOrderItemClickListener listener;

    public final class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView flagView;
        TextView dateView;
        TextView orderSnoLabel;
        TextView orderSnoView;
        TextView amountLabel;
        TextView amountView;
        /**
         * Written on each bind, so a click reports the row the holder currently shows.
         */
        int position;

        public OrderViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            nameView = (TextView)itemView.findViewById(R.id.name);
            flagView = (TextView)itemView.findViewById(R.id.flag);
            dateView = (TextView)itemView.findViewById(R.id.date);
            orderSnoView = (TextView)itemView.findViewById(R.id.wtxh);
            amountView = (TextView)itemView.findViewById(R.id.wtje);
            orderSnoLabel = (TextView)itemView.findViewById(R.id.wtxhText);
            amountLabel = (TextView)itemView.findViewById(R.id.wtjeText);
        }

        @Override
        public final void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    }

    public interface OnOrderItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        OrderViewHolder holder = (OrderViewHolder)viewHolder;
        holder.position = i;
        // The row is narrowed to the seven field names listed here; any other fields in the record
        // are left out of this item.
        Map<String, QueryField> rowData = FieldMapUtil.filterFieldMap(getRow(i), new String[]{FieldKey.PRDNAME.fieldName, FieldKey.ORDERSNO.fieldName, FieldKey.ORDERDATE.fieldName, FieldKey.ORDERTIMEE.fieldName, FieldKey.ORDERNUMBER.fieldName, FieldKey.BIZCODE_DESC.fieldName, FieldKey.ORDERNUMBERTITLE.fieldName});
        FieldMapUtil.bindFieldByName(holder.nameView, rowData, FieldKey.PRDNAME.fieldName);
        FieldMapUtil.bindFieldByName(holder.flagView, rowData, FieldKey.BIZCODE_DESC.fieldName);
        // Date and time come from two separate fields and are shown together in one view.
        FieldMapUtil.bindFieldPair(holder.dateView, rowData, FieldKey.ORDERDATE.fieldName, FieldKey.ORDERTIMEE.fieldName);
        // The amount's label is bound from its own title field in the row, while the serial
        // number's label is derived below from the serial field itself.
        FieldMapUtil.bindFieldByName(holder.amountView, rowData, FieldKey.ORDERNUMBER.fieldName);
        FieldMapUtil.bindFieldByName(holder.amountLabel, rowData, FieldKey.ORDERNUMBERTITLE.fieldName);
        FieldMapUtil.bindFieldByName(holder.orderSnoView, rowData, FieldKey.ORDERSNO.fieldName);
        // The label shows the field's title rather than its value
        TextView orderSnoLabel = holder.orderSnoLabel;
        if (orderSnoLabel != null) {
            QueryField field = rowData.get(FieldKey.ORDERSNO.fieldName);
            // With no serial field in the row, the title becomes empty and so falls through to the
            // "--" placeholder.
            String title;
            if (field != null) {
                title = field.fieldType;
            } else {
                title = "";
            }
            orderSnoLabel.setText(title == null || title.length() <= 0 ? "--" : title);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView adds item views to the parent itself.
        View view = inflater.inflate(R.layout.trade_otc_order_query_item, viewGroup, false);
        return new OrderViewHolder(view);
    }
}
