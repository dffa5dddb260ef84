/*
 * Reads fields out of query result rows, where each row is a list of key and value items.
 * findValue returns the value of a row's first item with a given key. toStocks turns each row into
 * a StockItem holding a name, a code and numeric market and type ids.
 */
package cn.com.ralvilix.trade.query3;

import cn.com.ralvilix.f.l.contract.ConditionQueryHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.hq.StockItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class QueryResultUtil {

    public static String findValue(ArrayList<ConditionQueryHandler.ResultItem> itemsList, FieldKey key) {
        // A null or empty row, a null key and a missing key all give an empty string; a matching
        // item returns its mValue as stored.
        if (itemsList != null && itemsList.size() != 0 && key != null) {
            Iterator<ConditionQueryHandler.ResultItem> iterator = itemsList.iterator();
            while (iterator.hasNext()) {
                ConditionQueryHandler.ResultItem item = iterator.next();
                if (item.key == key) {
                    return item.mValue;
                }
            }
            return "";
        } else {
            return "";
        }
    }

    /**
     * One stock is made per input row, in the same order, so an index into items is also an index
     * into the result.
     */
    public static ArrayList<StockItem> toStocks(List<ArrayList<ConditionQueryHandler.ResultItem>> items) {
        ArrayList<StockItem> stocks = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                StockItem stock = new StockItem();
                stock.name = findValue(items.get(i), FieldKey.NAME);
                stock.code = findValue(items.get(i), FieldKey.CODE);
                String market = findValue(items.get(i), FieldKey.EXCHID);
                // An empty market or type leaves the StockItem default. A non-numeric value is
                // logged and also leaves the default, so one bad row does not stop the rest.
                if (market.length() > 0) {
                    try {
                        stock.marketId = Integer.parseInt(market);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String type = findValue(items.get(i), FieldKey.CLASSID);
                if (type.length() > 0) {
                    try {
                        stock.typeId = Integer.parseInt(type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                stocks.add(stock);
            }
        }
        return stocks;
    }
}
