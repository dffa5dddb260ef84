/*
 * Shows each order row from a list query by copying values from the row's FieldKey map into text
 * views. onCreateViewHolder inflates the row layout and wraps it in an OrderItemHolder, which
 * looks up every view once. onBindViewHolder then fills those views for a position through
 * EnumTextBinder and shows the remark strip only when a remark exists. The expand and selection
 * state comes from the base adapter's selectionListener and isSelected.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.trade.R;
import android.content.Context;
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

public final class OrderListAdapter extends BaseListAdapter {
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder returns an OrderItemHolder for every view
        // type.
        OrderItemHolder holder = (OrderItemHolder) viewHolder;
        EnumMap<FieldKey, Object> data = getRowData(i);
        // When the row has no data, nothing is rebound, so a recycled holder keeps the text of its
        // previous row while its expand state is still updated below.
        if (data != null) {
            EnumTextBinder.bindField(holder.stockName, data, FieldKey.NAME);
            EnumTextBinder.bindField(holder.stockCode, data, FieldKey.CODE);
            EnumTextBinder.bindField(holder.buyFlag, data, FieldKey.BSFLAGDESC);
            EnumTextBinder.bindFieldTriple(holder.time, data, FieldKey.OPERDATE2, FieldKey.OPERDATE2, FieldKey.ORDERTIME);
            EnumTextBinder.bindField(holder.orderPrice, data, FieldKey.ORDERPRICE);
            EnumTextBinder.bindField(holder.orderStatus, data, FieldKey.ORDERSTATUSDESC);
            EnumTextBinder.bindField(holder.orderQty, data, FieldKey.ORDERQTY);
            EnumTextBinder.bindField(holder.orderNo, data, FieldKey.ORDERSNO);
            EnumTextBinder.bindField(holder.cancelQty, data, FieldKey.CANCELQTY);
            EnumTextBinder.bindField(holder.shareholderCode, data, FieldKey.SECUID);
            EnumTextBinder.bindField(holder.matchQty, data, FieldKey.MATCHQTY);
            EnumTextBinder.bindField(holder.availableFund, data, FieldKey.AFUNDAMT);
            EnumTextBinder.bindField(holder.frozenFund, data, FieldKey.HFUNDAMT);
            Object remark = data.get(FieldKey.REMARK4);
            // A null remark or one whose text is empty hides the strip. The explicit GONE is
            // needed because a recycled holder may still show the strip from an earlier row that
            // had a remark.
            if (remark != null && remark.toString().length() != 0) {
                holder.remarkText.setText(remark.toString());
                holder.remarkBack.setVisibility(View.VISIBLE);
            } else {
                holder.remarkBack.setVisibility(View.GONE);
            }
        }
        // This runs whether or not data was found, so the expand listener and selected state
        // always match position i.
        holder.setExpandListener(selectionListener, isSelected(i));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater mInflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself,
        // and the parent's layout params still apply to the inflated root.
        View v = mInflater.inflate(R.layout.trade_hksc_order_wt_item, viewGroup, false);
        return new OrderItemHolder(v);
    }

    /**
     * This is an inner class, so each holder keeps a reference to its adapter instance.
     */
    public final class OrderItemHolder extends ExpandableViewHolder {

        private TextView stockName;
        private TextView stockCode;
        private TextView buyFlag;
        private TextView time;
        private TextView orderPrice;
        private TextView orderStatus;
        private TextView orderQty;
        private TextView orderNo;
        private TextView matchQty;
        private TextView cancelQty;
        private TextView availableFund;
        private TextView frozenFund;
        private TextView marketType;
        private TextView shareholderCode;
        private TextView remarkText;
        private View remarkBack;

        /**
         * Views are found once when the holder is created, so binding never has to search the view
         * tree. Each field is read by onBindViewHolder.
         */
        public OrderItemHolder(View itemView) {
            super(itemView);
            stockName = (TextView) itemView.findViewById(R.id.stockName);
            buyFlag = (TextView) itemView.findViewById(R.id.buyFlag);
            stockCode = (TextView) itemView.findViewById(R.id.stockCode);
            marketType = (TextView) itemView.findViewById(R.id.hs);
            time = (TextView) itemView.findViewById(R.id.time);
            orderPrice = (TextView) itemView.findViewById(R.id.wtjg);
            orderStatus = (TextView) itemView.findViewById(R.id.cjzt);
            orderQty = (TextView) itemView.findViewById(R.id.wtsl);
            remarkBack = itemView.findViewById(R.id.remarkBack);
            orderNo = (TextView) itemView.findViewById(R.id.wtbh);
            cancelQty = (TextView) itemView.findViewById(R.id.cdsl);
            shareholderCode = (TextView) itemView.findViewById(R.id.gddm);
            matchQty = (TextView) itemView.findViewById(R.id.cjsl);
            availableFund = (TextView) itemView.findViewById(R.id.agbd);
            frozenFund = (TextView) itemView.findViewById(R.id.ggbd);
            remarkText = (TextView) itemView.findViewById(R.id.remark);
        }
    }
}
