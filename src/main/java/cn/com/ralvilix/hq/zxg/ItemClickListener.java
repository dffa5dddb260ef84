/*
 * Handles a tap on a holding row: it asks the adapter for the flat stock list and the tapped
 * stock's index in it, then passes both to the adapter's clickHandler.
 */
package cn.com.ralvilix.hq.zxg;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    final PositionHqAdapter adapter;
    final PositionHqAdapter.StockViewHolder holder;

    ItemClickListener(PositionHqAdapter adapter, PositionHqAdapter.StockViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        PositionHqAdapter.ClickArgs clickArgs = this.adapter.buildClickArgs(this.holder.stock);
        this.adapter.clickHandler.onSectionItemSelected(clickArgs.position, clickArgs.stocks);
    }
}
