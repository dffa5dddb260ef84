/*
 * Binds existing-contract rows to list items and hands a tapped row's fields to the rows-changed
 * listener that ExistContractFragment takes from its host. Each row is a list of QueryField.
 * Binding narrows it to the ProductField names and fills seven text views by name. It also
 * captures a copy of the row without the "market" field, which the click handler passes on.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class ProductQueryAdapter extends BaseNestedAdapter {

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ProductQueryViewHolder viewHolder = (ProductQueryViewHolder)holder;

        List<QueryField> fieldList = getRow(position);
        // Only the names listed in ProductField take part in display.
        Map<String, QueryField> fieldMap = FieldMapUtil.filterFieldMap(fieldList,
                ProductField.getAllFieldNames());
        FieldMapUtil.bindFieldByName(viewHolder.productNameView, fieldMap, ProductField.PRODNAME.fieldName);
        FieldMapUtil.bindFieldByName(viewHolder.operFlagView, fieldMap, ProductField.OPERFLAG.fieldName);
        FieldMapUtil.bindFieldByName(viewHolder.lastRateView, fieldMap, ProductField.LASTRATE.fieldName);
        FieldMapUtil.bindFieldByName(viewHolder.matchDateView, fieldMap, ProductField.MATCHDATE.fieldName);
        FieldMapUtil.bindFieldByName(viewHolder.matchQtyView, fieldMap, ProductField.MATCHQTY.fieldName);
        FieldMapUtil.bindFieldByName(viewHolder.matchAmtView, fieldMap, ProductField.MATCHAMT.fieldName);
        FieldMapUtil.bindFieldByName(viewHolder.endDateView, fieldMap, ProductField.ENDDATE.fieldName);

        // Built on each bind, so the handler holds this position's fields. For example, [prodname,
        // market, matchqty] becomes [prodname, matchqty]. A null or empty row gives an empty list.
        final ArrayList<QueryField> filteredFieldList = new ArrayList<>();
        if (fieldList != null && fieldList.size() > 0) {
            for (QueryField f : fieldList) {
                if (!f.fieldName.equals("market")) {
                    filteredFieldList.add(f);
                }
            }
        }

        // Each bind replaces the click listener on a recycled view, so a tap always reports the
        // row bound most recently.
        viewHolder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View v) {
                // Until a listener is set, taps do nothing.
                if (listener != null) {
                    listener.onRowsChanged(filteredFieldList);
                }
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.jzl_existcontract_query_item,
                parent, false);
        return new ProductQueryViewHolder(v);
    }

    /**
     * A plain holder that caches the seven text views of jzl_existcontract_query_item. It has no
     * expand behaviour.
     */
    public final static class ProductQueryViewHolder extends RecyclerView.ViewHolder {
        private TextView productNameView;
        private TextView operFlagView;
        private TextView lastRateView;
        private TextView matchDateView;
        private TextView matchQtyView;
        private TextView matchAmtView;
        private TextView endDateView;

        public ProductQueryViewHolder(View v) {
            super(v);
            productNameView = (TextView) v.findViewById(R.id.prodNameTv);
            operFlagView = (TextView) v.findViewById(R.id.operFlagTv);
            lastRateView = (TextView) v.findViewById(R.id.lastRateTv);
            matchDateView = (TextView) v.findViewById(R.id.matchDateTv);
            matchQtyView = (TextView) v.findViewById(R.id.matchQtyTv);
            matchAmtView = (TextView) v.findViewById(R.id.matchAmtTv);
            endDateView = (TextView) v.findViewById(R.id.endDateTv);
        }
    }

    /**
     * Maps each displayed column to the field name used in the row data. getAllFieldNames returns
     * them in declaration order, e.g. ["prodname", "operflag", "lastrate1", …, "enddate2"], and
     * this array is the filter applied when binding.
     */
    public enum ProductField {
        PRODNAME("prodname"),
        OPERFLAG("operflag"),
        LASTRATE("lastrate1"),
        MATCHDATE("matchdate2"),
        MATCHQTY("matchqty"),
        MATCHAMT("matchamt"),
        ENDDATE("enddate2");

        /**
         * Package-private so that onBindViewHolder reads it directly.
         */
        String fieldName;

        ProductField(String fieldName) {
            this.fieldName = fieldName;
        }

        public static String[] getAllFieldNames() {
            String[] fieldNames = new String[ProductField.values().length];
            int i = 0;
            for (ProductField field : ProductField.values()) {
                fieldNames[i++] = field.fieldName;
            }
            return fieldNames;
        }
    }
}
