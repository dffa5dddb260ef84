/*
 * Contract for views that declare their quote fields and fill them from a field-to-value map.
 */
package cn.com.ralvilix.hq.detail.land;

import cn.com.ralvilix.quote.StockField;

import java.util.EnumMap;

public interface HqFieldSource {

    public void bindData(EnumMap<StockField, Object> dataMap, String symbol);

    public StockField[] getHqFields();
}
