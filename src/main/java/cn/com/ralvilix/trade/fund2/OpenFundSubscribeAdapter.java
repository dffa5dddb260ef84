/*
 * Binds subscription fund rows to list items that show fund name, code, risk type and TA name. A
 * click on an item reports its whole row to the adapter's listener.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.Map;

public final class OpenFundSubscribeAdapter extends BaseNestedAdapter {
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SubscribeViewHolder viewHolder = (SubscribeViewHolder) holder;
        // The row is narrowed to the FundListField keys before binding, so any other fields are
        // not shown.
        Map<String, QueryField> fieldMap = FieldMapUtil.filterFieldMap(getRow(position), FundListField.getKeys());
        FieldMapUtil.bindFieldByName(viewHolder.fundNameView, fieldMap, FundListField.FUNDNAME.key);
        FieldMapUtil.bindFieldByName(viewHolder.fundCodeView, fieldMap, FundListField.FUNDCODE.key);
        FieldMapUtil.bindFieldByName(viewHolder.riskTypeView, fieldMap, FundListField.RISKTYPE.key);
        FieldMapUtil.bindFieldByName(viewHolder.taNameView, fieldMap, FundListField.TANAME.key);
        // The position is fixed when the item is bound. A debounced click passes the full
        // unfiltered row, and nothing happens when no listener is set.
        viewHolder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (OpenFundSubscribeAdapter.this.listener != null) {
                    OpenFundSubscribeAdapter.this.listener.onRowsChanged(getRow(position));
                }
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View convertView = LayoutInflater.from(context).inflate(R.layout.openfund_subscribefund_listitem, parent, false);
        return new SubscribeViewHolder(convertView);
    }

    /**
     * Looks up the four text views once per inflated item, so binding only has to set their text.
     */
    public static final class SubscribeViewHolder extends RecyclerView.ViewHolder {
        private TextView fundNameView;
        private TextView fundCodeView;
        private TextView riskTypeView;
        private TextView taNameView;

        public SubscribeViewHolder(View itemView) {
            super(itemView);
            fundNameView = (TextView) itemView.findViewById(R.id.fundName);
            fundCodeView = (TextView) itemView.findViewById(R.id.fundCode);
            riskTypeView = (TextView) itemView.findViewById(R.id.riskType);
            taNameView = (TextView) itemView.findViewById(R.id.taName);
        }
    }
}
