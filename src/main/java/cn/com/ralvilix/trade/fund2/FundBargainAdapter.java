/*
 * Renders each historical fund-order row into a list item with eleven text fields.
 * onCreateViewHolder inflates the item layout into a BargainHolder, which resolves all eleven
 * TextViews once. onBindViewHolder fetches the row's EnumMap through getRowData and binds each
 * view to one FieldKey through EnumTextBinder. Holder fields and bind calls stay paired, so a new
 * column needs a view in the layout, a lookup in the holder and a bindField call.
 */
package cn.com.ralvilix.trade.fund2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.format.EnumTextBinder;

public final class FundBargainAdapter extends BaseListAdapter {

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.trade_fund_bargain_query_item, parent, false);
        return new BargainHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final BargainHolder h = (BargainHolder)holder;
        final EnumMap<FieldKey, Object> fieldMap = getRowData(position);
        // A null row is skipped, so a recycled holder keeps the text of the row it showed before.
        if (fieldMap != null) {
            EnumTextBinder.bindField(h.nameView, fieldMap, FieldKey.OF_NAME);
            EnumTextBinder.bindField(h.codeView, fieldMap, FieldKey.OF_CODE);
            EnumTextBinder.bindField(h.flagView, fieldMap, FieldKey.TRDID_DESC);
            EnumTextBinder.bindField(h.timeView, fieldMap, FieldKey.MATCHDATE);
            // Amount and quantity use ORDERAMT1 and ORDERQTY1, the same keys FundCancelAdapter
            // shows for its rows.
            EnumTextBinder.bindField(h.amountView, fieldMap, FieldKey.ORDERAMT1);
            EnumTextBinder.bindField(h.qtyView, fieldMap, FieldKey.ORDERQTY1);
            EnumTextBinder.bindField(h.dealNoView, fieldMap, FieldKey.ORDERSNO2);
            EnumTextBinder.bindField(h.dealQtyView, fieldMap, FieldKey.HAVEMATCHQTY);
            EnumTextBinder.bindField(h.dealAmtView, fieldMap, FieldKey.MATCHAMT);
            EnumTextBinder.bindField(h.feeView, fieldMap, FieldKey.FEE);
            EnumTextBinder.bindField(h.otherCodeView, fieldMap, FieldKey.OTHEROFCODE);
        }
    }

    public final class BargainHolder extends RecyclerView.ViewHolder {

        /**
         * Each field is filled in the constructor from an id in trade_fund_bargain_query_item. An
         * id missing from the layout leaves that field null, because findViewById returns null.
         */
        TextView nameView, codeView, flagView, timeView;
        TextView amountView, qtyView;
        TextView dealNoView, dealQtyView, dealAmtView, feeView, otherCodeView;

        public BargainHolder(final View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            codeView = (TextView) view.findViewById(R.id.code);
            timeView = (TextView) view.findViewById(R.id.time);
            flagView = (TextView) view.findViewById(R.id.flag);
            amountView = (TextView) view.findViewById(R.id.wtje);
            qtyView = (TextView) view.findViewById(R.id.wtsl);
            dealNoView = (TextView) view.findViewById(R.id.cjbh);
            dealQtyView = (TextView) view.findViewById(R.id.cjsl);
            dealAmtView = (TextView) view.findViewById(R.id.cjje);
            feeView = (TextView) view.findViewById(R.id.sxf);
            otherCodeView = (TextView) view.findViewById(R.id.zhdm);
        }
    }
}
