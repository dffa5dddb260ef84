/*
 * Shows each row of a nested query result as a list item with a product's name, code, rate, match
 * date, quantity and amount. onCreateViewHolder inflates the item layout, and ContractViewHolder
 * looks up the six text views once per item view. onBindViewHolder turns the row at a position
 * into a field map keyed by name and copies six named fields into those views. Tapping an item
 * hands that row to the inherited listener.
 */
package cn.com.ralvilix.trade.ttl;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;

import java.util.HashMap;

public final class ExistContractAdapter extends BaseNestedAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ContractViewHolder contractHolder = (ContractViewHolder) holder;
        // The map is keyed by field name, so each bind below picks its value by name such as
        // "matchqty", not by column position.
        HashMap<String, QueryField> fieldMap = FieldMapUtil.toFieldMap(getRow(position));

        FieldMapUtil.bindFieldByName(contractHolder.stockNameTv, fieldMap, "pdctname");
        FieldMapUtil.bindFieldByName(contractHolder.stockCodeTv, fieldMap, "pdctcode");
        FieldMapUtil.bindFieldByName(contractHolder.rateTv, fieldMap, "lastrate");
        FieldMapUtil.bindFieldByName(contractHolder.matchDateTv, fieldMap, "matchdate2");
        FieldMapUtil.bindFieldByName(contractHolder.matchQtyTv, fieldMap, "matchqty");
        FieldMapUtil.bindFieldByName(contractHolder.matchAmountTv, fieldMap, "matchamt");

        contractHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is inherited and may be unset, in which case a tap does nothing;
                // otherwise the row is fetched again for the position captured when the item was
                // bound.
                if (listener != null) {
                    listener.onRowsChanged(getRow(position));
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ttl_exist_contract_item, parent, false);
        return new ContractViewHolder(view);
    }

    public final class ContractViewHolder extends RecyclerView.ViewHolder {
        TextView stockNameTv;
        TextView stockCodeTv;
        TextView rateTv;
        TextView matchDateTv;
        TextView matchQtyTv;
        TextView matchAmountTv;

        /**
         * The view ids are looked up once here, so each later bind only sets text.
         */
        public ContractViewHolder(View itemView) {
            super(itemView);
            stockNameTv = itemView.findViewById(R.id.stockName);
            stockCodeTv = itemView.findViewById(R.id.stockCode);
            rateTv = itemView.findViewById(R.id.syl);
            matchDateTv = itemView.findViewById(R.id.time);
            matchQtyTv = itemView.findViewById(R.id.count);
            matchAmountTv = itemView.findViewById(R.id.money);
        }
    }

}
