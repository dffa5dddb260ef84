/*
 * Binds rows of a query result into list items, where each row is an EnumMap keyed by FieldKey.
 * onCreateViewHolder inflates one item layout and wraps it in an ElectContractHolder, which looks
 * up its six TextViews once. onBindViewHolder then gets the row for a position from
 * BaseListAdapter and copies six fields into those views through EnumTextBinder.
 */
package cn.com.ralvilix.trade.otc;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.format.EnumTextBinder;
import cn.com.ralvilix.trade.query.BaseListAdapter;

import java.util.EnumMap;

public final class ElectContractAdapter extends BaseListAdapter {
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        ElectContractHolder viewHolder = (ElectContractHolder) v;
        EnumMap<FieldKey, Object> dataRow = getRowData(position);
        // When a position has no row, nothing is rebound, so a recycled holder keeps the text of
        // whichever row it showed before.
        if (dataRow != null) {
            EnumTextBinder.bindField(viewHolder.nameView, dataRow, FieldKey.PRDNAME);
            EnumTextBinder.bindField(viewHolder.productCodeView, dataRow, FieldKey.PRDCODE);
            EnumTextBinder.bindField(viewHolder.signDateView, dataRow, FieldKey.SIGNCONTDATE);
            EnumTextBinder.bindField(viewHolder.custIdView, dataRow, FieldKey.CUSTID);
            EnumTextBinder.bindField(viewHolder.productAccountView, dataRow, FieldKey.PRDACCT);
            EnumTextBinder.bindField(viewHolder.contractSerialView, dataRow, FieldKey.ELECCONTSIGNCONTLOGNO);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing false for attachToRoot uses the parent's layout params but leaves adding the
        // view to RecyclerView.
        View view = inflater.inflate(R.layout.trade_otc_elect_contract_item, parent, false);
        return new ElectContractHolder(view);
    }

    /**
     * Its fields are package-private so onBindViewHolder can write to them directly. As a
     * non-static inner class, each holder also keeps a reference to its adapter.
     */
    public final class ElectContractHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView productCodeView;
        TextView signDateView;
        TextView custIdView;
        TextView productAccountView;
        TextView contractSerialView;

        public ElectContractHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            productCodeView = (TextView) itemView.findViewById(R.id.cpdm);
            signDateView = (TextView) itemView.findViewById(R.id.qyrq);
            custIdView = (TextView) itemView.findViewById(R.id.khdm);
            productAccountView = (TextView) itemView.findViewById(R.id.cpzh);
            contractSerialView = (TextView) itemView.findViewById(R.id.qylsh);
        }
    }
}
