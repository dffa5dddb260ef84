/*
 * Binds revolving-fund rows to list cards. onCreateViewHolder inflates the item layout, and the
 * holder looks up twelve TextViews once, so binding needs no further lookups. onBindViewHolder
 * then writes one row field into each view through EnumTextBinder. The cards keep no position and
 * react to no taps.
 */
package cn.com.ralvilix.trade.hksc;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.EnumTextBinder;
import cn.com.ralvilix.trade.query.BaseListAdapter;

public final class RevolvingFundAdapter extends BaseListAdapter {
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RevolvingFundHolder revolvingHolder = (RevolvingFundHolder) holder;
        // When no row exists at this position, nothing is written, and the views keep whatever
        // text they last had.
        EnumMap<FieldKey, Object> rowData = getRowData(position);
        if (rowData != null) {
            // Each call pairs one holder view with one FieldKey. To add a column, add a holder
            // field, its lookup in the holder constructor, and a bind line here.
            EnumTextBinder.bindField(revolvingHolder.incomeCountView, rowData, FieldKey.LASTTOTALAMT);
            EnumTextBinder.bindField(revolvingHolder.currentCountView, rowData, FieldKey.TOTALAMT);
            EnumTextBinder.bindField(revolvingHolder.availableView, rowData, FieldKey.AVLAMT);
            EnumTextBinder.bindField(revolvingHolder.holdFinancingView, rowData, FieldKey.FUNDUNCOMEIN);
            EnumTextBinder.bindField(revolvingHolder.holdRepayView, rowData, FieldKey.FUNDUNCOMEOUT);
            EnumTextBinder.bindField(revolvingHolder.sameDayFinancingView, rowData, FieldKey.FUNDREALIN);
            EnumTextBinder.bindField(revolvingHolder.sameDayRepayView, rowData, FieldKey.FUNDREALOUT);
            EnumTextBinder.bindField(revolvingHolder.nightRepayView, rowData, FieldKey.FUNDNIGHTOUT);
            EnumTextBinder.bindField(revolvingHolder.financingInView, rowData, FieldKey.FUNDTRANIN);
            EnumTextBinder.bindField(revolvingHolder.financingOutView, rowData, FieldKey.FUNDTRANOUT);
            EnumTextBinder.bindField(revolvingHolder.otherAmountView, rowData, FieldKey.OTHERAMT);
            EnumTextBinder.bindField(revolvingHolder.fundAccountView, rowData, FieldKey.YZTRANS_FUNDID);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the item layout's params are resolved against parent, and
        // RecyclerView adds the view itself.
        View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_hksc_revolingfund_query_item, parent, false);
        return new RevolvingFundHolder(holderView);
    }

    /**
     * Has no click listener, unlike the declaration holder, so taps on a card do nothing.
     */
    public final class RevolvingFundHolder extends RecyclerView.ViewHolder {
        private TextView incomeCountView;
        private TextView currentCountView;
        private TextView availableView;
        private TextView holdFinancingView;
        private TextView holdRepayView;
        private TextView sameDayFinancingView;
        private TextView sameDayRepayView;
        private TextView nightRepayView;
        private TextView financingInView;
        private TextView financingOutView;
        private TextView otherAmountView;
        private TextView fundAccountView;

        public RevolvingFundHolder(View holderView) {
            super(holderView);

            // Each line ties a holder field to a layout id. If an id is changed in the layout, it
            // must be changed here too, or the lookup yields null and the bind step fails on that
            // view.
            incomeCountView = holderView.findViewById(R.id.srzs);
            currentCountView = holderView.findViewById(R.id.dqzs);
            availableView = holderView.findViewById(R.id.kys);
            holdFinancingView = holderView.findViewById(R.id.ztrz);
            holdRepayView = holderView.findViewById(R.id.ztcz);
            sameDayFinancingView = holderView.findViewById(R.id.ssrz);
            sameDayRepayView = holderView.findViewById(R.id.sscz);
            nightRepayView = holderView.findViewById(R.id.yscz);
            financingInView = holderView.findViewById(R.id.hrje);
            financingOutView = holderView.findViewById(R.id.hcje);
            otherAmountView = holderView.findViewById(R.id.qtje);
            fundAccountView = holderView.findViewById(R.id.zjzh);
        }
    }
}
