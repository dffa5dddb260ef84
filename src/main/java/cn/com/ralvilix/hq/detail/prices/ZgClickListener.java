/*
 * Receives the StockItem that StockPricesView builds from the clicked view's quote values.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.hq.StockItem;

public interface ZgClickListener {
    void onZgClick(StockItem stockItem);
}
