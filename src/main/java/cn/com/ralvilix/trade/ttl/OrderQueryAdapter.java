/*
 * Binds the rows of an order query to expandable list items. Each row is an EnumMap keyed by
 * FieldKey, and EnumTextBinder writes each wanted field into its TextView; order date and order
 * time are combined into one view. The view holder looks up its thirteen TextViews once when it is
 * created, and onBindViewHolder only refills them and passes on the base adapter's selection
 * state.
 */
package cn.com.ralvilix.trade.ttl;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.format.EnumTextBinder;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.ExpandableViewHolder;

import java.util.EnumMap;

public final class OrderQueryAdapter extends BaseListAdapter {

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates OrderQueryViewHolder.
        OrderQueryViewHolder vHolder = (OrderQueryViewHolder)holder;
        EnumMap<FieldKey, Object> fieldMap = getRowData(position);

        // If there is no row data, the recycled views keep their previous text; only the expand
        // state is still updated.
        if (fieldMap != null) {
            EnumTextBinder.bindField(vHolder.stockNameView, fieldMap, FieldKey.PDCTNAME);

            EnumTextBinder.bindField(vHolder.stockCodeView, fieldMap, FieldKey.PDCTCODE);
            EnumTextBinder.bindField(vHolder.buyFlagView, fieldMap, FieldKey.BSFLAGDESC);
            // Fills one view from two fields.
            EnumTextBinder.bindFieldPair(vHolder.timeView, fieldMap, FieldKey.ORDERDATE,
                    FieldKey.ORDERTIME);
            EnumTextBinder.bindField(vHolder.orderPriceView, fieldMap, FieldKey.ORDERPRICE);
            EnumTextBinder.bindField(vHolder.statusView, fieldMap, FieldKey.ORDERSTATUSDESC);

            EnumTextBinder.bindField(vHolder.orderQtyView, fieldMap, FieldKey.ORDERQTY);
            EnumTextBinder.bindField(vHolder.matchQtyView, fieldMap, FieldKey.MATCHQTY);
            EnumTextBinder.bindField(vHolder.cancelQtyView, fieldMap, FieldKey.CANCELQTY);
            EnumTextBinder.bindField(vHolder.matchAmountView, fieldMap, FieldKey.MATCHAMT);
            EnumTextBinder.bindField(vHolder.bondInterestView, fieldMap, FieldKey.BONDINTR);

            EnumTextBinder.bindField(vHolder.orderNoView, fieldMap, FieldKey.ORDERSNO);
            EnumTextBinder.bindField(vHolder.shareholderCodeView, fieldMap, FieldKey.SECUID);
        }
        // Runs even when there is no row data, so the expand state always follows the current
        // position's selection.
        vHolder.setExpandListener(selectionListener, isSelected(position));
    }


    /**
     * viewType is ignored; every row uses the same item layout.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ttl_order_query_item, parent, false);

        return new OrderQueryViewHolder(view);
    }

    /**
     * Caches the item's views once per holder, so binding does no lookups.
     */
    public final class OrderQueryViewHolder extends ExpandableViewHolder {
        private TextView stockNameView;// 股票名称
        private TextView buyFlagView;// 买卖标志
        private TextView stockCodeView;// 股票代码

        private TextView timeView;// 委托时间
        private TextView orderPriceView;// 委托价格
        private TextView statusView;//委托状态

        private TextView orderQtyView;//委托数量
        private TextView matchQtyView;//成交数量
        private TextView cancelQtyView;// 撤单数量
        private TextView matchAmountView;//成交金额
        private TextView bondInterestView;//预计利息

        private TextView orderNoView;// 委托编号
        private TextView shareholderCodeView;// 股东代码

        public OrderQueryViewHolder(View view) {
            super(view);
            stockNameView = view.findViewById(R.id.stockName);
            buyFlagView = view.findViewById(R.id.buyFlag);
            stockCodeView = view.findViewById(R.id.stockCode);
            timeView = view.findViewById(R.id.time);
            orderPriceView = view.findViewById(R.id.wtjg);
            statusView = view.findViewById(R.id.wtzt);
            orderQtyView = view.findViewById(R.id.wtsl);
            matchQtyView = view.findViewById(R.id.cjsl);
            cancelQtyView = view.findViewById(R.id.cdsl);
            matchAmountView = view.findViewById(R.id.cjje);
            bondInterestView = view.findViewById(R.id.yjlx);
            orderNoView = view.findViewById(R.id.wtbh);
            shareholderCodeView = view.findViewById(R.id.gddm);
        }
    }
}
