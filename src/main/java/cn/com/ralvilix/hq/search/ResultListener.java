/*
 * Callback contract delivering a list of stock search results, each a field-keyed map.
 */
package cn.com.ralvilix.hq.search;

import cn.com.ralvilix.quote.StockField;

import java.util.ArrayList;
import java.util.EnumMap;

public interface ResultListener {
    void onResult(ArrayList<EnumMap<StockField, Object>> ary);
}
