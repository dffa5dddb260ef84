/*
 * Handles a tap in the stock list. It sends the host listener the stocks built from the visible
 * rows, together with the tapped row's offset among them.
 */
package cn.com.ralvilix.trade.query3;

import android.view.View;
import android.widget.AdapterView;

import cn.com.ralvilix.f.l.contract.ConditionQueryHandler;

import java.util.ArrayList;
import java.util.List;

final class StockItemClickListener implements AdapterView.OnItemClickListener {
    final StockListFragment fragment;

    StockItemClickListener(StockListFragment stockListFragment) {
        fragment = stockListFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int fv = this.fragment.listView.getFirstVisiblePosition();
        int lv = this.fragment.listView.getLastVisiblePosition();
        List<ArrayList<ConditionQueryHandler.ResultItem>> l = this.fragment.adapter.subList(fv, lv);
        // The index is relative to the first visible row: with rows 10 to 15 visible and row 12
        // tapped, selectedIdx is 2.
        this.fragment.listener.onStockSelected(QueryResultUtil.toStocks(l), position - this.fragment.listView.getFirstVisiblePosition());
    }
}
