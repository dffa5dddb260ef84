/*
 * Callback fired when a rights toggle is clicked, passing that row's item.
 */
package cn.com.ralvilix.trade.ttl;

import cn.com.ralvilix.orderquery.OrderStatusItem;

public interface OnRightSwitchListener {
    void onRightSwitched(OrderStatusItem item);
}
