/*
 * Shows each fund order record of a query list as one row. onCreateViewHolder inflates the item
 * layout and wraps it in ItemHolder, which looks up every child view once. onBindViewHolder then
 * reads the row's field map through the base class's getRowData and hands each value to
 * EnumTextBinder for its view. The remark block is the only part whose visibility changes per row:
 * it appears when the ERRINFO value has text and is hidden otherwise.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.format.EnumTextBinder;
import cn.com.ralvilix.trade.query.BaseListAdapter;

import java.util.EnumMap;

public final class FundQueryAdapter extends BaseListAdapter {

    /**
     * Caches the child views of trade_fund_query_item so that binding a recycled row does no view
     * lookups; each field holds the view for one key bound in onBindViewHolder.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder {
        TextView remarkView;
        /**
         * Container around remarkView; its visibility, not the text view's, decides whether a
         * remark is shown.
         */
        View remarkBackView;
        TextView nameView;
        TextView codeView;
        TextView flagView;
        TextView timeView;
        TextView amountView;
        TextView statusView;
        TextView quantityView;
        TextView orderNoView;
        TextView dividendView;
        TextView redeemTypeView;
        TextView otherCodeView;
        TextView matchedQtyView;

        public ItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            codeView = itemView.findViewById(R.id.code);
            flagView = itemView.findViewById(R.id.flag);
            timeView = itemView.findViewById(R.id.time);
            amountView = itemView.findViewById(R.id.wtje);
            statusView = itemView.findViewById(R.id.ztsm);
            quantityView = itemView.findViewById(R.id.wtsl);
            orderNoView = itemView.findViewById(R.id.wtbh);
            matchedQtyView = itemView.findViewById(R.id.cjsl);
            dividendView = itemView.findViewById(R.id.fhfs);
            redeemTypeView = itemView.findViewById(R.id.shbz);
            otherCodeView = itemView.findViewById(R.id.zhdm);
            remarkView = itemView.findViewById(R.id.remark);
            remarkBackView = itemView.findViewById(R.id.remarkBack);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ItemHolder.
        final ItemHolder holder = (ItemHolder) rawHolder;
        final EnumMap<FieldKey,Object> fields = getRowData(position);
        // A null row map is skipped without binding.
        if (fields != null) {
            EnumTextBinder.bindField(holder.nameView, fields, FieldKey.OF_NAME);
            EnumTextBinder.bindField(holder.codeView, fields, FieldKey.OF_CODE);
            EnumTextBinder.bindField(holder.flagView, fields, FieldKey.TRDID_DESC);
            // The time view takes two keys, so it goes through the pair binder rather than
            // bindField.
            EnumTextBinder.bindFieldPair(holder.timeView, fields, FieldKey.OPERDATE,
                    FieldKey.ORDERTIME);
            EnumTextBinder.bindField(holder.amountView, fields, FieldKey.ORDERAMT1);
            EnumTextBinder.bindField(holder.statusView, fields, FieldKey.JJ_ORDERSTATUS_DESC);
            EnumTextBinder.bindField(holder.quantityView, fields, FieldKey.ORDERQTY1);
            EnumTextBinder.bindField(holder.orderNoView, fields, FieldKey.ORDERSNO3);
            EnumTextBinder.bindField(holder.matchedQtyView, fields, FieldKey.HAVEMATCHQTY);
            EnumTextBinder.bindField(holder.dividendView, fields, FieldKey.DIVIDMETHOD);
            EnumTextBinder.bindField(holder.redeemTypeView, fields, FieldKey.REDEEMTYPE);
            EnumTextBinder.bindField(holder.otherCodeView, fields, FieldKey.OTHEROFCODE);
            final Object remarkField = fields.get(FieldKey.ERRINFO);
            // ERRINFO may hold any object; toString turns it into the remark text, and a missing
            // key gives null.
            @SuppressWarnings("ConstantConditions")
            final String remark = remarkField == null ? null : remarkField.toString();
            // Both null and an empty string count as no remark; for example a row whose ERRINFO is
            // "" hides the block.
            if (remark != null && remark.length() != 0) {
                holder.remarkBackView.setVisibility(View.VISIBLE);
                holder.remarkView.setText(remark);
            } else {
                // Holders are reused across rows, so the block must be hidden explicitly here or a
                // remark from an earlier row would stay visible.
                holder.remarkBackView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the item view itself; passing parent
        // still lets the layout's own layout params apply.
        final View itemView = LayoutInflater.from(context)
                .inflate(R.layout.trade_fund_query_item, parent, false);
        return new ItemHolder(itemView);
    }

}
