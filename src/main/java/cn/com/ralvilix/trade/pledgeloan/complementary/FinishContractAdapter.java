/*
 * Turns contract rows into list items and forwards taps on them. onCreateViewHolder inflates the
 * finish item layout, and the holder caches its eight text views. onBindViewHolder maps the row's
 * fields by name and fills those views, including end date and buyback amount. A tap looks the row
 * up again by the position saved at bind time. When that row's "contno" is non-empty, the holder
 * calls the listener with true as the second argument, where ExistContractAdapter passes false.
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

public final class FinishContractAdapter extends BaseNestedAdapter {
    /**
     * Set in the constructor; onClick calls it without a null check.
     */
    ComplementaryResultListener listener;

    public FinishContractAdapter(ComplementaryResultListener listener) {
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_pledgeloan_contract_finish_item, parent, false);
        return new FinishContractViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int associatedRow) {
        final FinishContractViewHolder finishContractViewHolder = (FinishContractViewHolder) holder;
        // Saved ahead of the null check, so onClick looks up whichever index was bound most
        // recently.
        finishContractViewHolder.position = associatedRow;
        final ArrayList<QueryField> row = getRow(associatedRow);
        // A null row skips all binding, and a recycled holder keeps its previous texts.
        if (null == row) {
            return;
        }
        final HashMap<String, QueryField> fieldMap = FieldMapUtil.toFieldMap(row);
        FieldMapUtil.bindFieldByName(finishContractViewHolder.secNameView, fieldMap, "secname");
        FieldMapUtil.bindFieldByName(finishContractViewHolder.stockCodeView, fieldMap, "stkcode");
        FieldMapUtil.bindFieldByName(finishContractViewHolder.startDateView, fieldMap, "trdbegindate");
        FieldMapUtil.bindFieldByName(finishContractViewHolder.quantityView, fieldMap, "underlyingqty");
        FieldMapUtil.bindFieldByName(finishContractViewHolder.endDateView, fieldMap, "trdenddate");
        FieldMapUtil.bindFieldByName(finishContractViewHolder.buybackAmtView, fieldMap, "buybackamt");
        // Status uses bindColoredField with the "~inbucontsts" key, while every other field is
        // bound as plain text.
        FieldMapUtil.bindColoredField(finishContractViewHolder.statusView, fieldMap, "~inbucontsts");
        final String market = FieldMapUtil.getFieldValue(fieldMap, "market");
        // A missing market field leaves marketView as it was last set.
        if (null != market) {
            MarketLabels.setMarketMark(finishContractViewHolder.marketView, market);
        }
    }

    public final class FinishContractViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView buybackAmtView;
        TextView endDateView;
        TextView marketView;
        TextView quantityView;
        TextView secNameView;
        TextView startDateView;
        TextView statusView;
        TextView stockCodeView;
        /**
         * Only the index is kept; onClick fetches the row again through getRow.
         */
        int position;

        public FinishContractViewHolder(View view) {
            super(view);
            // Clicks on the whole item come here, and the equals check in onClick drops any other
            // view.
            view.setOnClickListener(this);
            this.secNameView = (TextView)view.findViewById(R.id.stockName);
            this.stockCodeView = (TextView)view.findViewById(R.id.stockCode);
            this.marketView = (TextView)view.findViewById(R.id.hs);
            this.statusView = (TextView)view.findViewById(R.id.hyzt);
            this.endDateView = (TextView)view.findViewById(R.id.zzrq);
            this.startDateView = (TextView)view.findViewById(R.id.hyrq);
            this.quantityView = (TextView)view.findViewById(R.id.zysl);
            this.buybackAmtView = (TextView)view.findViewById(R.id.hkje);
        }

        @Override
        public void onClick(View view) {
            if (view.equals(this.itemView)) {
                final ArrayList<QueryField> row = FinishContractAdapter.this.getRow(this.position);
                if (null == row) {
                    return;
                }
                // Example: a "contno" of "B7" calls onComplementaryResult("B7", true, row); an
                // empty or missing value sends nothing.
                final String fieldValue = FieldMapUtil.getFieldValue(FieldMapUtil.toFieldMap(row), "contno");
                if (fieldValue != null && fieldValue.length() > 0) {
                    FinishContractAdapter.this.listener.onComplementaryResult(fieldValue, true, row);
                }
            }
        }
    }
}
