/*
 * Shows one row per order in the day-order summary list (当日委托汇总). onCreateViewHolder inflates
 * trade_order_daywthz_item and wraps it in a DayOrderSummaryHolder, which looks up its nine
 * TextViews once. onBindViewHolder takes the row map from getRowData and copies its fields into
 * those views through EnumTextBinder. The expand state comes from isSelected and is set last, on
 * every bind.
 */
package cn.com.ralvilix.trade.query;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.format.EnumTextBinder;

import java.util.EnumMap;

/**
 * 当日委托汇总
 */

public final class DayOrderSummaryAdapter extends BaseListAdapter {

    /**
     * Keeps the row's views so binding does not search the layout again; as an
     * ExpandableViewHolder it takes the expand listener set during binding.
     */
    public static final class DayOrderSummaryHolder extends ExpandableViewHolder {

        private TextView stockNameView;

        private TextView buyFlagView;

        private TextView stockCodeView;

        private TextView marketView;

        private TextView orderPriceView;

        private TextView matchQtyView;

        private TextView orderQtyView;

        private TextView matchAmtView;

        private TextView cancelQtyView;

        /**
         * Each findViewById result is cast to TextView, so the layout must give each of these ids
         * to a TextView or the constructor throws ClassCastException.
         */
        public DayOrderSummaryHolder(View itemView) {
            super(itemView);
            stockNameView = (TextView) itemView.findViewById(R.id.stockName);
            buyFlagView = (TextView) itemView.findViewById(R.id.buyFlag);
            stockCodeView = (TextView) itemView.findViewById(R.id.stockCode);

            marketView = (TextView) itemView.findViewById(R.id.hs);
            orderPriceView = (TextView) itemView.findViewById(R.id.wtjg);
            matchQtyView = (TextView) itemView.findViewById(R.id.cjsl);
            orderQtyView = (TextView) itemView.findViewById(R.id.wtsl);
            matchAmtView = (TextView) itemView.findViewById(R.id.cjje);
            cancelQtyView = (TextView) itemView.findViewById(R.id.cdsl);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed so
        // the row's layout parameters are resolved.
        final View rootView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.trade_order_daywthz_item, parent, false
        );
        return new DayOrderSummaryHolder(rootView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates DayOrderSummaryHolder.
        final DayOrderSummaryHolder dayOrderSummaryHolder = (DayOrderSummaryHolder) holder;
        final EnumMap<FieldKey, Object> item = getRowData(position);

        // A null row map leaves the text views unchanged; only the expand state below is still
        // set.
        if (item != null) {
            EnumTextBinder.bindField(dayOrderSummaryHolder.stockNameView, item, FieldKey.NAME);
            EnumTextBinder.bindField(dayOrderSummaryHolder.stockCodeView, item, FieldKey.CODE);

            EnumTextBinder.bindField(dayOrderSummaryHolder.buyFlagView, item, FieldKey.BSFLAGDESC);
            // MARKET goes through bindMaskedField, while the other fields use bindField.
            EnumTextBinder.bindMaskedField(dayOrderSummaryHolder.marketView, item, FieldKey.MARKET);

            EnumTextBinder.bindField(dayOrderSummaryHolder.orderPriceView, item, FieldKey.ORDERPRICE);
            EnumTextBinder.bindField(dayOrderSummaryHolder.matchQtyView, item, FieldKey.MATCHQTY);
            EnumTextBinder.bindField(dayOrderSummaryHolder.orderQtyView, item, FieldKey.ORDERQTY);

            EnumTextBinder.bindField(dayOrderSummaryHolder.matchAmtView, item, FieldKey.MATCHAMT);
            EnumTextBinder.bindField(dayOrderSummaryHolder.cancelQtyView, item, FieldKey.CANCELQTY);
        }

        // Runs even for a null row, so the expand state always follows isSelected(position).
        dayOrderSummaryHolder.setExpandListener(selectionListener, isSelected(position));
    }
}
