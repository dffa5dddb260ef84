/*
 * Renders trade query results as expandable list items. onCreateViewHolder inflates the item into
 * a BargainQueryViewHolder. onBindViewHolder fetches the row as an EnumMap keyed by FieldKey and
 * writes eleven fields into eleven TextViews through EnumTextBinder. It then gives the holder the
 * adapter's selection listener and the row's selected state.
 */
package cn.com.ralvilix.trade.ttl;

import android.content.Context;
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

public final class BargainQueryAdapter extends BaseListAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context ctx = parent.getContext();
        final View view = LayoutInflater.from(ctx).inflate(R.layout.ttl_bargain_query_item, parent, false);
        return new BargainQueryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BargainQueryViewHolder vh = (BargainQueryViewHolder) holder;
        // With no data for the position every bind is skipped, so a recycled holder keeps the text
        // of the row it showed before.
        final EnumMap<FieldKey, Object> row = getRowData(position);
        if (row != null) {
            EnumTextBinder.bindField(vh.stockName, row, FieldKey.PDCTNAME);
            EnumTextBinder.bindField(vh.stockCode, row, FieldKey.PDCTCODE);
            EnumTextBinder.bindField(vh.sideDesc, row, FieldKey.BSFLAGDESC);
            // One view takes three keys: trade date, clear date and match time are passed together
            // to bindFieldTriple.
            EnumTextBinder.bindFieldTriple(vh.time, row, FieldKey.TRDDATE, FieldKey.CLEARDATE, FieldKey.MATCHTIME);
            EnumTextBinder.bindField(vh.orderPrice, row, FieldKey.ORDERPRICE);
            EnumTextBinder.bindField(vh.orderQty, row, FieldKey.ORDERQTY);
            EnumTextBinder.bindField(vh.matchQty, row, FieldKey.MATCHQTY);
            EnumTextBinder.bindField(vh.matchAmount, row, FieldKey.MATCHAMT);
            EnumTextBinder.bindField(vh.bondInterest, row, FieldKey.BONDINTR);
            EnumTextBinder.bindField(vh.orderNo, row, FieldKey.ORDERSNO_2);
            EnumTextBinder.bindField(vh.shareholderCode, row, FieldKey.SECUID);
        }

        // Runs even for a missing row, so the expansion state of a recycled view is always reset
        // from isSelected for this position.
        vh.setExpandListener(this.selectionListener, isSelected(position));
    }

    /**
     * Extends ExpandableViewHolder, which supplies setExpandListener; this class only caches the
     * views.
     */
    public final class BargainQueryViewHolder extends ExpandableViewHolder {
        private TextView stockName;
        private TextView sideDesc;
        private TextView stockCode;
        private TextView time;
        private TextView orderPrice;
        private TextView orderQty;
        private TextView matchQty;
        private TextView matchAmount;
        private TextView bondInterest;
        private TextView orderNo;
        private TextView shareholderCode;

        public BargainQueryViewHolder(View itemView) {
            super(itemView);
            stockName = (TextView) itemView.findViewById(R.id.stockName);
            // The side description goes into the view with id buyFlag; several views use short ids
            // that differ from the field names.
            sideDesc = (TextView) itemView.findViewById(R.id.buyFlag);
            stockCode = (TextView) itemView.findViewById(R.id.stockCode);
            time = (TextView) itemView.findViewById(R.id.time);
            orderPrice = (TextView) itemView.findViewById(R.id.wtjg);
            orderQty = (TextView) itemView.findViewById(R.id.wtsl);
            matchQty = (TextView) itemView.findViewById(R.id.cjsl);
            matchAmount = (TextView) itemView.findViewById(R.id.cjje);
            bondInterest = (TextView) itemView.findViewById(R.id.yjlx);
            orderNo = (TextView) itemView.findViewById(R.id.wtbh);
            shareholderCode = (TextView) itemView.findViewById(R.id.gddm);
        }
    }
}
