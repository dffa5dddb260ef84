/*
 * Lists cancellable fund orders and reports which one the user taps. Each row from
 * BaseNestedAdapter.getRow is turned by FieldMapUtil.toFieldMap into a map keyed by field name.
 * onBindViewHolder shows name, code, TRDID_DESC, date with time, amount and quantity, and records
 * the row position in the holder. A tap re-reads that row, looks up its POSTSTR field and passes
 * the value to OnCancelListener.
 */
package cn.com.ralvilix.trade.fund2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.FieldMapUtil;

public final class FundCancelAdapter extends cn.com.ralvilix.trade.query.BaseNestedAdapter {
    public interface OnCancelListener {
        void onCancel(String postStr);
    }

    /**
     * Package-private and never set inside this class. While it is null, taps on rows are ignored.
     */
    OnCancelListener cancelListener;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.trade_fund_cancel_item, parent, false);
        return new CancelHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final CancelHolder h = (CancelHolder)holder;
        final HashMap<String, QueryField> fieldMap = FieldMapUtil.toFieldMap(getRow(position));
        // Stored so that onClick can find the same row later without asking RecyclerView.
        h.position = position;

        FieldMapUtil.bindFieldByName(h.nameView, fieldMap, FieldKey.OF_NAME.key);
        FieldMapUtil.bindFieldByName(h.codeView, fieldMap, FieldKey.OF_CODE.key);
        FieldMapUtil.bindFieldByName(h.flagView, fieldMap, FieldKey.TRDID_DESC.key);
        // ORDERDATE and ORDERTIME are bound together into the single time view.
        FieldMapUtil.bindFieldPair(h.timeView, fieldMap, FieldKey.ORDERDATE.key, FieldKey.ORDERTIME.key);
        FieldMapUtil.bindFieldByName(h.amountView, fieldMap, FieldKey.ORDERAMT1.key);
        FieldMapUtil.bindFieldByName(h.qtyView, fieldMap, FieldKey.ORDERQTY1.key);
    }

    public final class CancelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        TextView nameView, flagView, codeView, timeView, amountView, qtyView;

        public CancelHolder(final View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            flagView = (TextView) view.findViewById(R.id.flag);
            codeView = (TextView) view.findViewById(R.id.code);
            timeView = (TextView) view.findViewById(R.id.time);
            amountView = (TextView) view.findViewById(R.id.wtje);
            qtyView = (TextView) view.findViewById(R.id.wtsl);
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(final View v) {
            if (cancelListener != null) {
                // The row is looked up again at click time from the stored position. If the row
                // has no POSTSTR field, the tap does nothing.
                final QueryField fld = (QueryField) FieldMapUtil.toFieldMap(getRow(position)).get(FieldKey.POSTSTR.key);
                if (fld != null) {
                    cancelListener.onCancel(fld.fieldValue);
                }
            }
        }
    }
}
