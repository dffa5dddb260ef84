/*
 * Binds mortgage rate query rows to list items showing the market description, code and rate.
 * BaseListAdapter's getRowData supplies each row as a FieldKey-to-value map. EnumTextBinder writes
 * each value into its TextView held by MortgageRateViewHolder.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.format.EnumTextBinder;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.ExpandableViewHolder;

public final class MortgageRateAdapter extends BaseListAdapter {

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MortgageRateViewHolder viewHolder = (MortgageRateViewHolder)holder;

        EnumMap<FieldKey, Object> map = getRowData(position);
        // When there is no row data for the position, the views are left as they are.
        if (map != null) {
            EnumTextBinder.bindField(viewHolder.marketView, map, FieldKey.MARKETDESC);
            EnumTextBinder.bindField(viewHolder.stockCodeView, map, FieldKey.CODE);
            EnumTextBinder.bindField(viewHolder.rateView, map, FieldKey.EXCHRATE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.jzl_mortgagerate_query_item, parent, false);
        return new MortgageRateViewHolder(v);
    }

    /**
     * Caches the three text views of jzl_mortgagerate_query_item so binding does not look them up
     * again. Binding never calls setExpandListener on it.
     */
    public final class MortgageRateViewHolder extends ExpandableViewHolder {
        private TextView marketView;
        private TextView stockCodeView;
        private TextView rateView;

        public MortgageRateViewHolder(View v) {
            super(v);
            marketView = (TextView)v.findViewById(R.id.market);
            stockCodeView = (TextView)v.findViewById(R.id.stkcode);
            rateView = (TextView)v.findViewById(R.id.rate);
        }
    }
}
