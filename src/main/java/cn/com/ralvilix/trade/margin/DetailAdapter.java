/*
 * Shows one record as a list of label/value rows. columns fixes the order and count of the rows,
 * and record, assigned by the owner, supplies the values. Every row gets the same click listener.
 */
package cn.com.ralvilix.trade.margin;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.TextFormatter;

import java.util.EnumMap;

public final class DetailAdapter extends RecyclerView.Adapter {

    private View.OnClickListener clickListener;
    private final FieldKey[] columns;
    EnumMap<FieldKey, Object> record;

    public DetailAdapter(View.OnClickListener l, FieldKey[] cols) {
        this.clickListener = l;
        this.columns = cols;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailViewHolder viewHolder = (DetailViewHolder)holder;
        // The position indexes columns directly, so row 2 shows columns[2] whatever the record
        // contains.
        FieldKey k = this.columns[position];
        Object v = record == null ? null : record.get(k);

        viewHolder.titleView.setText(k.label);
        if (v != null) {
            // The fund id is masked through TextFormatter before display; other values print as
            // their toString.
            if (k == FieldKey.YZTRANS_FUNDID) {
                viewHolder.valueView.setText(TextFormatter.maskString(v.toString()));
            } else {
                viewHolder.valueView.setText(v.toString());
            }
        } else {
            // A null record or an absent key shows "--".
            viewHolder.valueView.setText("--");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_contract_rc_item, parent, false);
        view.setOnClickListener(clickListener);
        return new DetailViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null column array gives zero rows, so onBindViewHolder is never reached with it.
        return columns == null ? 0 : columns.length;
    }

    public static final class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView valueView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            valueView = (TextView) itemView.findViewById(R.id.value);
        }
    }
}
