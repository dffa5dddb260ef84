/*
 * Builds a standalone view for a buy-contract summary: a contract number label above a list backed
 * by a DualListAdapter. The view is inflated without a parent. Callers reach view, adapter and
 * contractNoView through the package-visible fields to fill the view and place it.
 */
package cn.com.ralvilix.trade.pledgeloan.complementary;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.query.DualListAdapter;

public final class ComplementaryBuyView {
    TextView contractNoView;
    DualListAdapter adapter;
    View view;

    public ComplementaryBuyView(Context context) {
        view = LayoutInflater.from(context).inflate(
                R.layout.pledgeloan_contract_buy_view, null);

        adapter = new DualListAdapter();
        RecyclerView stockView = (RecyclerView) view.findViewById(R.id.stockView);
        stockView.setAdapter(adapter);
        stockView.addItemDecoration(new ThinDividerDecoration(context));
        stockView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        contractNoView = (TextView) view.findViewById(R.id.buyContractNo);
    }
}
