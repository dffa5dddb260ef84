/*
 * Click handler for one rights toggle: keeps the adapter and that row's item, and on click
 * forwards the item to the adapter's switch listener when one is set.
 */
package cn.com.ralvilix.trade.ttl;

import android.view.View;

import cn.com.ralvilix.orderquery.OrderStatusItem;
import cn.com.ralvilix.widget.DebouncedClickListener;

final class RightClickListener extends DebouncedClickListener {
    final RightsAdapter adapter;
    final OrderStatusItem item;

    RightClickListener(RightsAdapter adapter, OrderStatusItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void dispatchClick(View view) {
        if (this.adapter.switchListener != null) {
            this.adapter.switchListener.onRightSwitched(item);
        }
    }
}
