/*
 * Callback fired when a product row is clicked, passing that row's item.
 */
package cn.com.ralvilix.trade.ttl;

import cn.com.ralvilix.orderquery.BondBalanceItem;

public interface OnProductSelectedListener {
    void onProductSelected(BondBalanceItem item);
}
