/*
 * Renders order rows and reports taps on them. The constructor stores the listener.
 * onCreateViewHolder inflates an item whose holder registers itself as the click handler for the
 * whole row. onBindViewHolder records the position in the holder and fills six views. A tap looks
 * up the row at that stored position and forwards it to the listener, as OtcCancelFragment uses
 * it.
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

public final class OtcOrderAdapter extends BaseListAdapter {
    public OtcOrderAdapter(OnOrderClickListener listener) {
        clickListener = listener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder v, final int position) {
        OtcOrderHolder viewHolder = (OtcOrderHolder) v;
        EnumMap<FieldKey, Object> dataRow = getRowData(position);
        // The position is stored before the null check, so a tap always refers to the last bound
        // slot. If that slot has no row, the listener may receive null.
        viewHolder.position = position;
        if (dataRow != null) {
            EnumTextBinder.bindField(viewHolder.nameView, dataRow, FieldKey.PRDNAME);
            EnumTextBinder.bindField(viewHolder.flagView, dataRow, FieldKey.BIZCODE_DESC);
            // The order date and time are combined into one view.
            EnumTextBinder.bindFieldPair(viewHolder.dateView, dataRow, FieldKey.ORDERDATE, FieldKey.ORDERTIMEE);
            EnumTextBinder.bindField(viewHolder.entrustNoView, dataRow, FieldKey.ORDERSNO);
            EnumTextBinder.bindField(viewHolder.amountView, dataRow, FieldKey.ORDERNUMBER);
            EnumTextBinder.bindField(viewHolder.amountTitleView, dataRow, FieldKey.ORDERNUMBERTITLE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.trade_otc_order_query_item, parent, false);
        return new OtcOrderHolder(view);
    }

    public final class OtcOrderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView flagView;
        private TextView dateView;
        private TextView entrustNoView;
        private TextView amountView;
        private TextView amountTitleView;
        /**
         * The last position bound by onBindViewHolder; RecyclerView does not update it on its own.
         */
        private int position;

        public OtcOrderHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            flagView = (TextView) itemView.findViewById(R.id.flag);
            dateView = (TextView) itemView.findViewById(R.id.date);
            entrustNoView = (TextView) itemView.findViewById(R.id.wtxh);
            amountView = (TextView) itemView.findViewById(R.id.wtje);
            amountTitleView = (TextView) itemView.findViewById(R.id.wtjeText);

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // A null listener makes taps do nothing.
            if (clickListener != null)
                clickListener.onItemClick(getRowData(position));
        }
    }

    public interface OnOrderClickListener {
        void onItemClick(EnumMap<FieldKey, Object> record);
    }

    /**
     * Package-private and set only by the constructor, so it may be null.
     */
    OnOrderClickListener clickListener;
}
