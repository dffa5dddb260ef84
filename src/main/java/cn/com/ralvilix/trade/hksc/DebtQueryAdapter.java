/*
 * Shows each row of a debt query result as one RecyclerView item. onCreateViewHolder inflates the
 * item layout and wraps it in a holder that looks up its five text views once. onBindViewHolder
 * reads the row's field map through getRowData and copies five fields into those views: fund
 * account, currency, total debt, unpaid and paid amounts.
 */
package cn.com.ralvilix.trade.hksc;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.EnumTextBinder;
import cn.com.ralvilix.trade.query.BaseListAdapter;

import java.util.EnumMap;

/**
 * 港股通负债查询Adapter
 *
 */
public final class DebtQueryAdapter extends BaseListAdapter {

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                            final int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself; the
        // parent is passed only so layout params are resolved.
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.trade_hksc_debtquery_item, parent, false);
        return new DebtQueryViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder hodler,
                                       final int position) {
        // The cast holds only because onCreateViewHolder here returns nothing but
        // DebtQueryViewHolder.
        final DebtQueryViewHolder debtQueryViewHolder = (DebtQueryViewHolder) hodler;

        EnumMap<FieldKey, Object> rowData = getRowData(position);

        // For a null row nothing is bound, so a recycled holder keeps the text of the row it
        // showed before.
        if (rowData != null) {
            EnumTextBinder.bindField(debtQueryViewHolder.fundAccountText, rowData, FieldKey.YZTRANS_FUNDID);
            EnumTextBinder.bindField(debtQueryViewHolder.moneyTypeText, rowData, FieldKey.YZTRANS_MONEYTYPEDESC);
            EnumTextBinder.bindField(debtQueryViewHolder.debtAmountText, rowData, FieldKey.SUMDEBTAMT);
            EnumTextBinder.bindField(debtQueryViewHolder.unpaidAmountText, rowData, FieldKey.UNPAYAMT);
            EnumTextBinder.bindField(debtQueryViewHolder.paidAmountText, rowData, FieldKey.SUMPAIDAMT);
        }
    }

    /**
     * Holds the five text views of one item so that binding needs no further view lookups.
     */
    public final class DebtQueryViewHolder extends RecyclerView.ViewHolder {
        private TextView fundAccountText;
        private TextView moneyTypeText;
        private TextView debtAmountText;
        private TextView unpaidAmountText;
        private TextView paidAmountText;

        public DebtQueryViewHolder(final View itemView) {
            super(itemView);
            fundAccountText = (TextView) itemView.findViewById(R.id.zjzh);
            moneyTypeText = (TextView) itemView.findViewById(R.id.bz);
            debtAmountText = (TextView) itemView.findViewById(R.id.yfzje);
            unpaidAmountText = (TextView) itemView.findViewById(R.id.wzfje);
            paidAmountText = (TextView) itemView.findViewById(R.id.yzfje);
        }
    }
}
