/*
 * Binds rows of the day's trade matches into expandable list items. Each row is a field-keyed map
 * from getRowData, and the holder looks up its ten text views once. onBindViewHolder fills them
 * through EnumTextBinder, taking the buy/sell text from queryCondition's login type and the date
 * field from the selectable flag. Every bind, even one with no data, refreshes the expand listener
 * and the selected state.
 */
package cn.com.ralvilix.trade.hksc;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.EnumTextBinder;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.ExpandableViewHolder;

import java.util.EnumMap;

public final class DayMatchAdapter extends BaseListAdapter {
    /**
     * Caches the item's text views so that binding does not search the view tree again; the ids
     * belong to R.layout.trade_order_daycj_item.
     */
    public static final class DayMatchHolder extends ExpandableViewHolder {
        private TextView stockName;
        private TextView buyFlag;
        private TextView stockCode;
        private TextView market;
        private TextView matchTime;
        private TextView matchPrice;
        private TextView matchQty;
        private TextView orderNo;
        private TextView matchAmount;
        private TextView secuId;

        public DayMatchHolder(View itemView) {
            super(itemView);

            //证券名称 证券代码 市场 成交时间 买入/卖出 成交价格 成交数量 申报编号 成交金额,股东代码
            stockName = (TextView) itemView.findViewById(R.id.stockName);
            buyFlag = (TextView) itemView.findViewById(R.id.buyFlag);
            stockCode = (TextView) itemView.findViewById(R.id.stockCode);
            market = (TextView) itemView.findViewById(R.id.hs);
            matchTime = (TextView) itemView.findViewById(R.id.time);
            matchPrice = (TextView) itemView.findViewById(R.id.cjjg);
            matchQty = (TextView) itemView.findViewById(R.id.cjsl);
            orderNo = (TextView) itemView.findViewById(R.id.wtbh);
            matchAmount = (TextView) itemView.findViewById(R.id.cjje);
            secuId = (TextView) itemView.findViewById(R.id.gddm);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DayMatchHolder dayMatchHolder = (DayMatchHolder) holder;
        EnumMap<FieldKey, Object> data = getRowData(position);
        // A null row skips all text binding but still reaches the expand setup at the end.
        if (data != null) {
            EnumTextBinder.bindField(dayMatchHolder.stockName, data, FieldKey.NAME);
            EnumTextBinder.bindField(dayMatchHolder.stockCode, data, FieldKey.CODE);
            TextView buyTextView = dayMatchHolder.buyFlag;
            if (queryCondition != null) {
                // Ordinary accounts show the plain buy/sell description; credit accounts show the
                // credit flag description, with an icon chosen by CREDITFLAG.
                switch (queryCondition.loginType) {
                    case LOGIN_TYPE_COMMON:
                        EnumTextBinder.bindField(buyTextView, data, FieldKey.BSFLAGDESC);
                        break;
                    case LOGIN_TYPE_CREDIT:
                        EnumTextBinder.bindFieldWithIcon(buyTextView, data, FieldKey.CREDITFLAG_DESC, FieldKey.CREDITFLAG);
                        break;
                }
            }
            TextView timeText = dayMatchHolder.matchTime;
            // Selectable lists pair TRDDATE with the match time and others use CLEARDATE1; with
            // selectable true, for example, TRDDATE and MATCHTIME1 are bound together into one
            // text.
            FieldKey datekey = selectable ? FieldKey.TRDDATE : FieldKey.CLEARDATE1;
            if (queryCondition != null) {
                EnumTextBinder.bindFieldPair(timeText, data, datekey, FieldKey.MATCHTIME1);
            }
            EnumTextBinder.bindField(dayMatchHolder.matchQty, data, FieldKey.MATCHQTY);
            EnumTextBinder.bindField(dayMatchHolder.matchPrice, data, FieldKey.MATCHPRICE);
            EnumTextBinder.bindField(dayMatchHolder.orderNo, data, FieldKey.ORDERSNO);
            EnumTextBinder.bindField(dayMatchHolder.matchAmount, data, FieldKey.MATCHAMT);
            EnumTextBinder.bindField(dayMatchHolder.secuId, data, FieldKey.SECUID);
        }
        // Runs for every position, so a recycled holder always gets this row's selection state and
        // the shared selectionListener.
        dayMatchHolder.setExpandListener(selectionListener, isSelected(position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trade_order_daycj_item, parent, false);
        return new DayMatchHolder(view);
    }
}
