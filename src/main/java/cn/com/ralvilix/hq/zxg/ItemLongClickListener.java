/*
 * Handles a long press on a holding row the same way as a tap, sending the adapter's flat stock
 * list and the pressed stock's index to clickHandler.
 */
package cn.com.ralvilix.hq.zxg;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {
    final PositionHqAdapter adapter;
    final PositionHqAdapter.StockViewHolder holder;

    ItemLongClickListener(PositionHqAdapter adapter, PositionHqAdapter.StockViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        PositionHqAdapter.ClickArgs clickArgs = this.adapter.buildClickArgs(this.holder.stock);
        this.adapter.clickHandler.onSectionItemSelected(clickArgs.position, clickArgs.stocks);
        // Returns false, so the long press is reported to the view as not consumed.
        return false;
    }
}
