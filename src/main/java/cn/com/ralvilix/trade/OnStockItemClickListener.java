/*
 * Callback through which a tapped position row is handed to its host.
 */
package cn.com.ralvilix.trade;

import cn.com.ralvilix.trade2.Position;

public interface OnStockItemClickListener {
    void onStockClick(Position item);
}
