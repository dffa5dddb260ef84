/*
 * Shows rows of exchange-rate query results in a RecyclerView list. onCreateViewHolder inflates
 * one item layout per row and caches its eleven TextViews in ExchangeRateHolder. onBindViewHolder
 * copies the row's fields into those views. Row data comes from getRowData of BaseListAdapter as
 * an EnumMap keyed by FieldKey, and EnumTextBinder.bindField fills each view with the key paired
 * with it.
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

import java.util.EnumMap;

public final class ExchangeRateAdapter extends BaseListAdapter {

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExchangeRateHolder viewHolder = (ExchangeRateHolder) holder;
        EnumMap<FieldKey, Object> rowData = getRowData(position);
        // When there is no data for this position the method returns before any bindField call, so
        // a recycled view keeps the text of the row it last showed.
        if (rowData == null) {
            return;
        }
        // Each call pairs one FieldKey with one view. Adding a column means adding a TextView
        // field, its findViewById lookup in the holder, and a line here.
        EnumTextBinder.bindField(viewHolder.marketDesc, rowData, FieldKey.MARKETDESC);
        EnumTextBinder.bindField(viewHolder.moneyTypeDesc, rowData, FieldKey.YZTRANS_MONEYTYPEDESC);
        EnumTextBinder.bindField(viewHolder.sysDate, rowData, FieldKey.SYSDATE);
        EnumTextBinder.bindField(viewHolder.buyRate, rowData, FieldKey.BUYRATE);
        EnumTextBinder.bindField(viewHolder.sellRate, rowData, FieldKey.SALERATE);
        EnumTextBinder.bindField(viewHolder.dayBuyRiseRate, rowData, FieldKey.DAYBUYRISERATE);
        EnumTextBinder.bindField(viewHolder.daySellRiseRate, rowData, FieldKey.DAYSALERISERATE);
        EnumTextBinder.bindField(viewHolder.midRate, rowData, FieldKey.MIDRATE);
        EnumTextBinder.bindField(viewHolder.nightBuyRiseRate, rowData, FieldKey.NIGHTBUYRISERATE);
        EnumTextBinder.bindField(viewHolder.nightSellRiseRate, rowData, FieldKey.NIGHTSALERISERATE);
        EnumTextBinder.bindField(viewHolder.settRate, rowData, FieldKey.SETTRATE);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; parent is
        // still passed so the item layout's layout params are applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_hksc_exchange_rate_item, parent, false);
        return new ExchangeRateHolder(v);
    }

    /**
     * An inner, non-static class, so the adapter can read its private view fields directly in
     * onBindViewHolder.
     */
    public final class ExchangeRateHolder extends RecyclerView.ViewHolder {

        private TextView marketDesc;
        private TextView moneyTypeDesc;
        private TextView sysDate;
        private TextView buyRate;
        private TextView sellRate;
        private TextView dayBuyRiseRate;
        private TextView daySellRiseRate;
        private TextView midRate;
        private TextView nightBuyRiseRate;
        private TextView nightSellRiseRate;
        private TextView settRate;

        /**
         * Looks up each TextView once, when the row view is created, so binding only sets text; an
         * id missing from the item layout leaves its field null.
         */
        public ExchangeRateHolder(View itemView) {
            super(itemView);

            marketDesc = (TextView) itemView.findViewById(R.id.market);
            moneyTypeDesc = (TextView) itemView.findViewById(R.id.bz);
            sysDate = (TextView) itemView.findViewById(R.id.syr);
            buyRate = (TextView) itemView.findViewById(R.id.mrckhl);
            sellRate = (TextView) itemView.findViewById(R.id.mcckhl);
            dayBuyRiseRate = (TextView) itemView.findViewById(R.id.rjmrckhlfdbl);
            daySellRiseRate = (TextView) itemView.findViewById(R.id.rjmcckhlfdbl);
            midRate = (TextView) itemView.findViewById(R.id.zjckhl);
            nightBuyRiseRate = (TextView) itemView.findViewById(R.id.ysmrckhlfdbl);
            nightSellRiseRate = (TextView) itemView.findViewById(R.id.ysmcckhlfdbl);
            settRate = (TextView) itemView.findViewById(R.id.jshl);
        }

    }
}
