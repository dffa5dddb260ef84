package cn.com.ralvilix.trade.newstock;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.trade.TradeResources;

/**
 * Header row holder for view type 0; NewStockGroupedAdapter sets its date text.
 */
public final class SgDateViewHolder extends RecyclerView.ViewHolder {
    TextView dateView;

    public SgDateViewHolder(View view) {
        super(view);
        dateView = (TextView) view.findViewById(TradeResources.IdRes.sgDateTv);
    }
}
