/*
 * Row adapter for the short-sale target list. Each row shows the base code, name and market mark,
 * then the available stock quantity (STKAVL) in creditLimit and the stock margin rate
 * (MARGINRATE_STK) in marginRate.
 */
package cn.com.ralvilix.trade.margin;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.ResultParser;
import cn.com.ralvilix.trade.R;

import java.util.EnumMap;

public final class ShortStockAdapter extends StockListAdapter {

    public static final class ShortStockViewHolder extends StockViewHolder {
        private final TextView creditLimitView;
        private final TextView marginRateView;

        public ShortStockViewHolder(View itemView, BaseTargetListFragment.OnStockClickListener listener) {
            super(itemView, listener);
            creditLimitView = (TextView) itemView.findViewById(R.id.creditLimit);
            marginRateView = (TextView) itemView.findViewById(R.id.marginRate);
        }

        @Override
        public void bind(EnumMap<FieldKey, Object> map) {
            super.bind(map);
            // A null row blanks both extra columns, so recycled holders never show another stock's
            // figures.
            if (map == null) {
                creditLimitView.setText(null);
                marginRateView.setText(null);
            } else {
                creditLimitView.setText(ResultParser.getString(map, FieldKey.STKAVL));
                marginRateView.setText(ResultParser.getString(map, FieldKey.MARGINRATE_STK));
            }
        }
    }

    @Override
    public ShortStockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.trade_credit_target_short_item, parent, false);
        // The listener comes from setListener, which the fragment calls before the adapter is
        // attached.
        return new ShortStockViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ShortStockViewHolder) holder).bind(getStockAt(position));
    }
}
