/*
 * Serves two row shapes for the deal summary lists (成交汇总/历史成交汇总). The inherited selectable flag
 * picks the shape when a holder is created. When it is true, trade_order_daycjhz_item is inflated
 * into a DaySummaryHolder, and when false, trade_order_historycjhz_item becomes a
 * HistorySummaryHolder. onBindViewHolder tells the two apart by instanceof, so binding follows the
 * holder that was made, and each branch sets the expand state from isSelected.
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
 * 成交汇总/历史成交汇总。
 */

public final class DealSummaryAdapter extends BaseListAdapter<RecyclerView.ViewHolder> {

    /**
     * Day layout showing name, code, buy flag and market, plus match price, quantity and amount.
     */
    public static final class DaySummaryHolder extends ExpandableViewHolder {

        private TextView stockNameView;

        private TextView buyFlagView;

        private TextView stockCodeView;

        private TextView marketView;

        private TextView matchPriceView;

        private TextView matchQtyView;

        private TextView matchAmtView;

        public DaySummaryHolder(View itemView) {
            super(itemView);

            stockNameView = (TextView) itemView.findViewById(R.id.stockName);
            buyFlagView = (TextView) itemView.findViewById(R.id.buyFlag);
            stockCodeView = (TextView) itemView.findViewById(R.id.stockCode);

            marketView = (TextView) itemView.findViewById(R.id.hs);

            matchPriceView = (TextView) itemView.findViewById(R.id.cjjg);
            matchQtyView = (TextView) itemView.findViewById(R.id.cjsl);
            matchAmtView = (TextView) itemView.findViewById(R.id.cjje);
        }
    }

    /**
     * History layout with no amount view; it adds a time view and a view with id zy.
     */
    public static final class HistorySummaryHolder extends ExpandableViewHolder {

        private TextView stockNameView;

        private TextView buyFlagView;

        private TextView stockCodeView;

        private TextView marketView;

        private TextView timeView;

        private TextView matchPriceView;

        private TextView matchQtyView;

        private TextView profitView;

        public HistorySummaryHolder(View itemView) {
            super(itemView);

            stockNameView = (TextView) itemView.findViewById(R.id.stockName);
            buyFlagView = (TextView) itemView.findViewById(R.id.buyFlag);
            stockCodeView = (TextView) itemView.findViewById(R.id.stockCode);

            marketView = (TextView) itemView.findViewById(R.id.hs);

            matchPriceView = (TextView) itemView.findViewById(R.id.cjjg);
            matchQtyView = (TextView) itemView.findViewById(R.id.cjsl);

            profitView = (TextView) itemView.findViewById(R.id.zy);

            timeView = (TextView) itemView.findViewById(R.id.time);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted; the holder kind depends only on the value of selectable when
        // the holder is created.
        ExpandableViewHolder mh;
        if (selectable) {
            final View rootView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.trade_order_daycjhz_item, parent, false
            );
            mh = new DaySummaryHolder(rootView);
        } else {
            final View rootView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.trade_order_historycjhz_item, parent, false
            );
            mh = new HistorySummaryHolder(rootView);
        }
        return mh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null row returns before either branch, so no expand listener is set for that position.
        final EnumMap<FieldKey, Object> item = getRowData(position);
        if (item == null) {
            return;
        }
        if (holder instanceof DaySummaryHolder) {
            final DaySummaryHolder daySummaryHolder = (DaySummaryHolder) holder;
            EnumTextBinder.bindField(daySummaryHolder.stockNameView, item, FieldKey.NAME);
            EnumTextBinder.bindField(daySummaryHolder.stockCodeView, item, FieldKey.CODE);

            EnumTextBinder.bindField(daySummaryHolder.buyFlagView, item, FieldKey.BSFLAGDESC);
            EnumTextBinder.bindMaskedField(daySummaryHolder.marketView, item, FieldKey.MARKET);

            EnumTextBinder.bindField(daySummaryHolder.matchQtyView, item, FieldKey.MATCHQTY);
            EnumTextBinder.bindField(daySummaryHolder.matchPriceView, item, FieldKey.MATCHPRICE);
            EnumTextBinder.bindField(daySummaryHolder.matchAmtView, item, FieldKey.MATCHAMT);

            daySummaryHolder.setExpandListener(selectionListener, isSelected(position));
        } else if (holder instanceof HistorySummaryHolder) {
            final HistorySummaryHolder historySummaryHolder = (HistorySummaryHolder)holder;
            EnumTextBinder.bindField(historySummaryHolder.stockNameView, item, FieldKey.NAME);
            EnumTextBinder.bindField(historySummaryHolder.stockCodeView, item, FieldKey.CODE);

            EnumTextBinder.bindField(historySummaryHolder.buyFlagView, item, FieldKey.BSFLAGDESC);
            EnumTextBinder.bindMaskedField(historySummaryHolder.marketView, item, FieldKey.MARKET);

            // The time view takes BIZDATE alone; the second key of the pair is null.
            EnumTextBinder.bindFieldPair(historySummaryHolder.timeView, item, FieldKey.BIZDATE, null);

            EnumTextBinder.bindField(historySummaryHolder.matchPriceView, item, FieldKey.MATCHPRICE);
            EnumTextBinder.bindField(historySummaryHolder.matchQtyView, item, FieldKey.MATCHQTY);
            // The profit view shows MATCHAMT, the same key the day layout shows as amount.
            EnumTextBinder.bindField(historySummaryHolder.profitView, item, FieldKey.MATCHAMT);

            historySummaryHolder.setExpandListener(selectionListener, isSelected(position));
        }
    }

}
