/*
 * Holder for NewStockGroupedAdapter header rows; it keeps the text view that onBindViewHolder
 * fills with the group title.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


public final class SgDateViewHolder extends RecyclerView.ViewHolder {
    TextView dateView;

    public SgDateViewHolder(View view) {
        super(view);
        dateView = (TextView) view.findViewById(R.id.sgDateTv);
    }
}
