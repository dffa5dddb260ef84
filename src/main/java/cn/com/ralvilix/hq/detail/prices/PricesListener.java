/*
 * Callback that receives each new quote map keyed by StockField.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.quote.StockField;

import java.util.EnumMap;

public interface PricesListener {
    void onPricesChanged(EnumMap<StockField, Object> enumMap);
}
