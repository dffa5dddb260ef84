/*
 * Shows offline subscription orders that can be cancelled as a checkable list. Each row is an
 * EnumMap of FieldKey to value supplied by the OrderListAdapter base; onBindViewHolder copies
 * fields into the row views through EnumTextBinder and ties the row checkbox to the base class's
 * selection state. Rows are inflated from offline_subscribe_cancel_item and their views are held
 * by the inner ViewHolder.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.CheckableAdapter;
import cn.com.ralvilix.trade.OrderListAdapter;
import cn.com.ralvilix.trade.format.EnumTextBinder;

import java.util.EnumMap;

public final class OfflineSubscribeCancelAdapter extends OrderListAdapter {

    /**
     * Holds a row's views so binding reuses them instead of searching the row each time.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        private TextView bsFlagView;

        private TextView codeView;

        private TextView marketView;

        private TextView timeView;

        private TextView frozenAmountView;

        private TextView etfStatusView;

        private TextView quantityView;

        private TextView shareholderView;

        private TextView frozenCodeView;

        private TextView frozenNameView;

        private CheckBox selectCheckBox;

        /**
         * Looks up each view once, when the row is created.
         */
        public ViewHolder(final View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.stockName);
            bsFlagView = itemView.findViewById(R.id.buyFlag);
            codeView = itemView.findViewById(R.id.stockCode);
            marketView = itemView.findViewById(R.id.hs);
            timeView = itemView.findViewById(R.id.time);
            frozenAmountView = itemView.findViewById(R.id.djzj);
            etfStatusView = itemView.findViewById(R.id.wtzt);
            quantityView = itemView.findViewById(R.id.wtsl);
            shareholderView = itemView.findViewById(R.id.gddm);
            frozenCodeView = itemView.findViewById(R.id.zqdm);
            frozenNameView = itemView.findViewById(R.id.zqmc);
            selectCheckBox = itemView.findViewById(R.id.select);
        }
    }

    /**
     * The listener goes to the base class, which reports selection changes to it.
     */
    public OfflineSubscribeCancelAdapter(final CheckableAdapter.OnSelectionChangedListener listener) {
        super(listener);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder rawHolder, final int position) {
        final ViewHolder holder = (ViewHolder) rawHolder;
        final EnumMap<FieldKey, Object> map = getItem(position);
        // A null item leaves the recycled row showing whatever it held before.
        if (map != null) {
            EnumTextBinder.bindField(holder.nameView, map, FieldKey.NAME);
            EnumTextBinder.bindField(holder.codeView, map, FieldKey.CODE);
            // Time is built from three fields, with OPERDATE2 given twice and ORDERTIME last.
            EnumTextBinder.bindFieldTriple(holder.timeView, map, FieldKey.OPERDATE2, FieldKey.OPERDATE2, FieldKey.ORDERTIME);
            EnumTextBinder.bindField(holder.bsFlagView, map, FieldKey.BSFLAGDESC);
            EnumTextBinder.bindField(holder.marketView, map, FieldKey.MARKET);
            EnumTextBinder.bindField(holder.frozenAmountView, map, FieldKey.ORDERFRZAMT);
            EnumTextBinder.bindField(holder.etfStatusView, map, FieldKey.ETF_STATUS);
            EnumTextBinder.bindField(holder.quantityView, map, FieldKey.ORDERQTY);
            EnumTextBinder.bindField(holder.shareholderView, map, FieldKey.SECUID);
            EnumTextBinder.bindField(holder.frozenCodeView, map, FieldKey.FRZCODE);
            EnumTextBinder.bindField(holder.frozenNameView, map, FieldKey.FRZNAME);

            // The checked state is set from selectedPositions after bindCheckBox, so a recycled
            // row shows this position's selection rather than the one it last displayed.
            bindCheckBox(holder, holder.selectCheckBox);
            holder.selectCheckBox.setChecked(selectedPositions.contains(position));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int type) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Inflating with a null parent means the item root's layout_width and layout_height
        // attributes are ignored.
        final View v = inflater.inflate(R.layout.offline_subscribe_cancel_item, null);
        return new ViewHolder(v);
    }
}
