/*
 * Row adapter for the margin target list. Each row shows the base code, name and market mark, plus
 * the fund margin rate from MARGINRATE_FUND. The rows are inflated from
 * trade_credit_target_short_item, which provides the marginRate view.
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

public final class MarginRateAdapter extends StockListAdapter {

    public static final class MarginRateViewHolder extends StockViewHolder {
        private final TextView marginRateView;

        public MarginRateViewHolder(View itemView, BaseTargetListFragment.OnStockClickListener listener) {
            super(itemView, listener);
            marginRateView = (TextView) itemView.findViewById(R.id.marginRate);
        }

        @Override
        public void bind(EnumMap<FieldKey, Object> map) {
            super.bind(map);
            // A null row blanks the rate, so a recycled holder does not keep the previous stock's
            // value.
            if (map == null)
                marginRateView.setText(null);
            else
                marginRateView.setText(ResultParser.getString(map, FieldKey.MARGINRATE_FUND));
        }
    }

    @Override
    public MarginRateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.trade_credit_target_short_item, parent, false);
        // The adapter's listener field is set by setListener in the fragment's onViewCreated
        // before the adapter is attached.
        return new MarginRateViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MarginRateViewHolder) holder).bind(getStockAt(position));
    }
}
