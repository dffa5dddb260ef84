/*
 * Binds deal rows for the same-day and history deal lists (当日成交/历史成交) into DealDetailHolder views
 * inflated from trade_order_daycj_item. Most fields are copied straight from the row map through
 * EnumTextBinder. The buy/sell label and the date shown beside MATCHTIME depend on
 * queryCondition.loginType, and the date also depends on selectable. The expand state from
 * isSelected is set on every bind.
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
 * 当日成交/历史成交。
 */

public final class DealDetailAdapter extends BaseListAdapter {

    public static final class DealDetailHolder extends ExpandableViewHolder {

        private TextView stockNameView;

        private TextView buyFlagView;

        private TextView stockCodeView;

        private TextView marketView;

        private TextView timeView;

        private TextView matchPriceView;

        private TextView matchQtyView;

        private TextView orderNoView;

        private TextView matchAmtView;

        private TextView secuIdView;

        /**
         * Looks up the ten TextViews once, so each id must name a TextView in
         * trade_order_daycj_item or the cast fails.
         */
        public DealDetailHolder(View itemView) {
            super(itemView);
            stockNameView = (TextView) itemView.findViewById(R.id.stockName);
            buyFlagView = (TextView) itemView.findViewById(R.id.buyFlag);
            stockCodeView = (TextView) itemView.findViewById(R.id.stockCode);

            marketView = (TextView) itemView.findViewById(R.id.hs);
            timeView = (TextView) itemView.findViewById(R.id.time);
            matchPriceView = (TextView) itemView.findViewById(R.id.cjjg);
            matchQtyView = (TextView) itemView.findViewById(R.id.cjsl);
            orderNoView = (TextView) itemView.findViewById(R.id.wtbh);
            matchAmtView = (TextView) itemView.findViewById(R.id.cjje);
            secuIdView = (TextView) itemView.findViewById(R.id.gddm);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.trade_order_daycj_item, parent, false
        );
        return new DealDetailHolder(rootView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates DealDetailHolder.
        final DealDetailHolder dealDetailHolder = (DealDetailHolder)holder;
        final EnumMap<FieldKey, Object> item = getRowData(position);

        if (item != null) {
            EnumTextBinder.bindField(dealDetailHolder.stockNameView, item, FieldKey.NAME);
            EnumTextBinder.bindField(dealDetailHolder.stockCodeView, item, FieldKey.CODE);

            // Common logins show BSFLAGDESC as text, and credit logins use bindFieldWithIcon with
            // CREDITFLAG_DESC and CREDITFLAG. With no queryCondition or another login type, this
            // view is not bound.
            final TextView buyFlagView = dealDetailHolder.buyFlagView;
            if (queryCondition != null) {
                switch (queryCondition.loginType) {
                    case LOGIN_TYPE_COMMON:
                        EnumTextBinder.bindField(buyFlagView, item, FieldKey.BSFLAGDESC);
                        break;

                    case LOGIN_TYPE_CREDIT:
                        EnumTextBinder.bindFieldWithIcon(buyFlagView, item, FieldKey.CREDITFLAG_DESC, FieldKey.CREDITFLAG);
                        break;

                    default:
                        break;
                }
            }
            EnumTextBinder.bindMaskedField(dealDetailHolder.marketView, item, FieldKey.MARKET);

            final TextView timeView = dealDetailHolder.timeView;
            // Chooses the date key. A common login uses TRDDATE when selectable is true and
            // BIZDATE otherwise, and a credit login uses MATCHDATE. For another login type the key
            // stays null and is still passed on.
            if (queryCondition != null) {
                FieldKey key = null;
                switch (queryCondition.loginType) {
                    case LOGIN_TYPE_COMMON:
                        key = selectable ? FieldKey.TRDDATE : FieldKey.BIZDATE;
                        break;

                    case LOGIN_TYPE_CREDIT:
                        key = FieldKey.MATCHDATE;
                        break;

                    default:
                        break;
                }
                // Shows the chosen date key together with MATCHTIME in the single time view.
                EnumTextBinder.bindFieldPair(timeView, item, key, FieldKey.MATCHTIME);
            }

            EnumTextBinder.bindField(dealDetailHolder.matchQtyView, item, FieldKey.MATCHQTY);
            EnumTextBinder.bindField(dealDetailHolder.matchPriceView, item, FieldKey.MATCHPRICE);

            EnumTextBinder.bindField(dealDetailHolder.orderNoView, item, FieldKey.ORDERSNO);
            EnumTextBinder.bindField(dealDetailHolder.matchAmtView, item, FieldKey.MATCHAMT);
            EnumTextBinder.bindField(dealDetailHolder.secuIdView, item, FieldKey.SECUID);
        }

        // Runs even for a null row, so the expand state always follows isSelected(position).
        dealDetailHolder.setExpandListener(selectionListener, isSelected(position));
    }
}
