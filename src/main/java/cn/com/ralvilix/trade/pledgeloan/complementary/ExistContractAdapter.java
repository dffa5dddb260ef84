/*
 * Binds contract rows to list items and reports taps on them. onCreateViewHolder inflates the item
 * layout, and the holder looks up its text views once. onBindViewHolder turns the row at a
 * position into a name-to-field map and copies named fields into those views. The holder keeps the
 * bound position. On a tap it re-reads that row and, if the row has a non-empty "contno", passes
 * it to the listener with false as the second argument.
 */
package cn.com.ralvilix.trade.pledgeloan.complementary;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.util.MarketLabels;

import java.util.ArrayList;
import java.util.HashMap;

public final class ExistContractAdapter extends BaseNestedAdapter {
    /**
     * Receives row taps; it is set only through the constructor and is not null-checked before
     * onClick uses it.
     */
    ComplementaryResultListener listener;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_pledgeloan_contract_exist_item, parent, false);
        return new ExistContractViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int associatedRow) {
        final ExistContractViewHolder existContractViewHolder = (ExistContractViewHolder) holder;
        // Stored before the null check, so a tap resolves against the latest bound position even
        // when the row is missing and nothing is drawn.
        existContractViewHolder.position = associatedRow;
        final ArrayList<QueryField> row = getRow(associatedRow);
        // A missing row returns early, leaving the views of a recycled holder untouched.
        if (null == row) {
            return;
        }
        final HashMap<String, QueryField> fieldMap = FieldMapUtil.toFieldMap(row);
        FieldMapUtil.bindFieldByName(existContractViewHolder.secNameView, fieldMap, "secname");
        FieldMapUtil.bindFieldByName(existContractViewHolder.stockCodeView, fieldMap, "stkcode");
        FieldMapUtil.bindFieldByName(existContractViewHolder.startDateView, fieldMap, "trdbegindate");
        FieldMapUtil.bindFieldByName(existContractViewHolder.quantityView, fieldMap, "underlyingqty");
        FieldMapUtil.bindFieldByName(existContractViewHolder.contractNoView, fieldMap, "contno");
        FieldMapUtil.bindFieldByName(existContractViewHolder.ratioView, fieldMap, "prctassrrto");
        // Risk status is bound with bindColoredField, unlike the plain text fields above.
        FieldMapUtil.bindColoredField(existContractViewHolder.riskStatusView, fieldMap, "~inbucontrisksts");
        final String market = FieldMapUtil.getFieldValue(fieldMap, "market");
        // Without a market field the market view is not touched, so a reused holder keeps any
        // earlier mark.
        if (null != market) {
            MarketLabels.setMarketMark(existContractViewHolder.marketView, market);
        }
    }

    public ExistContractAdapter(ComplementaryResultListener listener) {
        this.listener = listener;
    }

    public final class ExistContractViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView contractNoView;
        TextView marketView;
        TextView quantityView;
        TextView ratioView;
        TextView riskStatusView;
        TextView secNameView;
        TextView startDateView;
        TextView stockCodeView;
        /**
         * Row index from the last bind; onClick uses it to look the row up again instead of
         * keeping the row itself.
         */
        int position;

        public ExistContractViewHolder(View view){
            super(view);
            // The holder is the click listener for the whole item; onClick ignores any other view.
            view.setOnClickListener(this);
            this.secNameView = (TextView)view.findViewById(R.id.stockName);
            this.stockCodeView = (TextView)view.findViewById(R.id.stockCode);
            this.marketView = (TextView)view.findViewById(R.id.hs);
            this.riskStatusView = (TextView)view.findViewById(R.id.fxzt);
            this.contractNoView = (TextView)view.findViewById(R.id.hybh);
            this.startDateView = (TextView)view.findViewById(R.id.hyrq);
            this.quantityView = (TextView)view.findViewById(R.id.zysl);
            this.ratioView = (TextView)view.findViewById(R.id.lbbl);
        }

        @Override
        public void onClick(View view) {
            if (view.equals(this.itemView)) {
                ArrayList<QueryField> row = ExistContractAdapter.this.getRow(position);
                if (row == null) {
                    return;
                }
                // Example: a row whose "contno" is "A12" calls onComplementaryResult("A12", false,
                // row), while an empty or absent "contno" sends nothing.
                String fieldValue = FieldMapUtil.getFieldValue(FieldMapUtil.toFieldMap(row), "contno");
                if (fieldValue != null && fieldValue.length() > 0) {
                    ExistContractAdapter.this.listener.onComplementaryResult(fieldValue, false, row);
                }
            }
        }
    }
}
