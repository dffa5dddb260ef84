/*
 * Callback that receives the StockItem picked by a click.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.hq.StockItem;

public interface StockClickListener {
    void onStockClick(StockItem stockItem);
}
