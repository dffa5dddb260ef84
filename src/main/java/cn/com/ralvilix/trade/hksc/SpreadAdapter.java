/*
 * Binds price-spread rows to list cards. onCreateViewHolder inflates the item layout, and the
 * holder looks up five TextViews once. onBindViewHolder fills them with the market, stock type,
 * start price, end price and spread unit fields through EnumTextBinder. The cards keep no position
 * and react to no taps.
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

public final class SpreadAdapter extends BaseListAdapter {
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SpreadHolder spreadHolder = (SpreadHolder) holder;
        EnumMap<FieldKey, Object> rowData = getRowData(position);
        // When no row exists at this position, nothing is written, and the views keep whatever
        // text they last had.
        if (rowData != null) {
            EnumTextBinder.bindField(spreadHolder.marketView, rowData, FieldKey.MARKETDESC);
            EnumTextBinder.bindField(spreadHolder.stockTypeView, rowData, FieldKey.STKTYPEDESC);
            // The start and end prices bound here are the two ends of the price band shown on each
            // card; the spread of that band is bound below.
            EnumTextBinder.bindField(spreadHolder.beginPriceView, rowData, FieldKey.BEGINEPRICE);
            EnumTextBinder.bindField(spreadHolder.endPriceView, rowData, FieldKey.ENDPRICE);
            EnumTextBinder.bindField(spreadHolder.hkSpreadView, rowData, FieldKey.PRICEUNIT1);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the item layout's params are resolved against parent, and
        // RecyclerView adds the view itself.
        View holderView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trade_hksc_spread_query_item, parent, false);
        return new SpreadHolder(holderView);
    }

    public final class SpreadHolder extends RecyclerView.ViewHolder {
        private TextView marketView;
        private TextView stockTypeView;
        private TextView beginPriceView;
        private TextView endPriceView;
        private TextView hkSpreadView;

        public SpreadHolder(View holderView) {
            super(holderView);

            marketView = holderView.findViewById(R.id.market);
            stockTypeView = holderView.findViewById(R.id.stockType);
            // The spread1 and spread2 ids hold the start and end prices, matching the FieldKeys
            // bound in onBindViewHolder.
            beginPriceView = holderView.findViewById(R.id.spread1);
            endPriceView = holderView.findViewById(R.id.spread2);
            hkSpreadView = holderView.findViewById(R.id.hkspread);
        }
    }
}
