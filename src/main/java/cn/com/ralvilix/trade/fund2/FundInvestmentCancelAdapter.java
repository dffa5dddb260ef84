/*
 * RecyclerView adapter for fixed-investment rows. FieldMapUtil turns each row from the base
 * adapter into a field map that fills one item view. Each holder keeps its row position, so a tap
 * rebuilds that row's map and passes its POSTSTR value to the listener set by
 * FundInvestmentCancelFragment.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;

public final class FundInvestmentCancelAdapter extends BaseNestedAdapter {
    /**
     * Set by the owning fragment once its view is created; while it is null, taps do nothing.
     */
    OnInvestmentCancelClickListener clickListener;

    public interface OnInvestmentCancelClickListener {
        void onPostStrSelected(String postStr);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView orderAmountText;
        TextView codeText;
        TextView periodText;
        TextView orderDateText;
        TextView lastActionDateText;
        TextView applyDateLabel;
        TextView lastDebitLabel;
        /**
         * Updated on every bind, so a recycled holder points at the row it currently shows.
         */
        int position;
        TextView nameText;

        public ViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.name);
            this.orderAmountText = (TextView) view.findViewById(R.id.flag);
            this.codeText = (TextView) view.findViewById(R.id.code);
            this.periodText = (TextView) view.findViewById(R.id.time);
            this.orderDateText = (TextView) view.findViewById(R.id.wtje);
            this.lastActionDateText = (TextView) view.findViewById(R.id.wtsl);
            this.applyDateLabel = (TextView) view.findViewById(R.id.text1);
            this.lastDebitLabel = (TextView) view.findViewById(R.id.text2);
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            QueryField queryField;
            if (FundInvestmentCancelAdapter.this.clickListener != null) {
                // Reads the row again at click time instead of caching a value from binding.
                HashMap<String, QueryField> toFieldMap = FieldMapUtil.toFieldMap(FundInvestmentCancelAdapter.this.getRow(this.position));
                if (toFieldMap.containsKey(FieldKey.POSTSTR.key)) {
                    queryField = toFieldMap.get(FieldKey.POSTSTR.key);
                } else {
                    queryField = null;
                }
                // A row without a POSTSTR key, or with a null entry under it, sends nothing.
                if (queryField != null) {
                    FundInvestmentCancelAdapter.this.clickListener.onPostStrSelected(queryField.fieldValue);
                }
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Fields missing from the row show as empty text through getFieldValue.
        Map<String, QueryField> toFieldMap = FieldMapUtil.toFieldMap(getRow(position));
        viewHolder.nameText.setText(FundInvestmentCancelAdapter.getFieldValue(toFieldMap, FieldKey.OF_NAME));
        viewHolder.codeText.setText(FundInvestmentCancelAdapter.getFieldValue(toFieldMap, FieldKey.OF_CODE));
        viewHolder.periodText.setText(FundInvestmentCancelAdapter.getFieldValue(toFieldMap, FieldKey.DTZQ));
        viewHolder.orderAmountText.setText(FundInvestmentCancelAdapter.getFieldValue(toFieldMap, FieldKey.ORDERAMT1));
        // Fixed column labels, set again on every bind.
        viewHolder.applyDateLabel.setText("申请日期");
        viewHolder.lastDebitLabel.setText("上次扣款");
        viewHolder.orderDateText.setText(FundInvestmentCancelAdapter.getFieldValue(toFieldMap, FieldKey.ORDERDATE));
        viewHolder.lastActionDateText.setText(FundInvestmentCancelAdapter.getFieldValue(toFieldMap, FieldKey.LASTACTIONDATE));
        viewHolder.position = position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trade_fund_cancel_item, viewGroup, false));
    }

    /**
     * A null map, a null key or an absent key gives an empty string; a present key returns its
     * fieldValue as is.
     */
    private static String getFieldValue(Map<String, QueryField> map, FieldKey fieldKey) {
        String value;
        if (map == null || fieldKey == null || !map.containsKey(fieldKey.key)) {
            value = "";
        } else {
            value = map.get(fieldKey.key).fieldValue;
        }
        return value;
    }
}
