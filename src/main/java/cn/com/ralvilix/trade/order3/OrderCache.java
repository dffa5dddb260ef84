/*
 * Keeps one shared list of today's orders, stored under PrefKeys.quickOrders. When the class
 * initializes, the single instance loads the stored list, drops entries dated other than the
 * current day and saves again if any were dropped. addOrder stamps a new record with the day and a
 * sequence number from the current time string, appends it and saves the list. findOrders filters
 * by account, stock code, direction and, optionally, trade type.
 */
package cn.com.ralvilix.trade.order3;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.device.RefreshScheduler;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

import java.util.ArrayList;
import java.util.Iterator;

public final class OrderCache {

    private static OrderCache instance = new OrderCache();

    /**
     * Field initializers run before the constructor body, so orders already holds the loaded list,
     * or null, when the constructor checks it.
     */
    public ArrayList<OrderRecord> orders = LocalStorage.loadData(PrefKeys.quickOrders, null, ArrayList.class);

    private OrderCache() {
        if (orders == null) {
            orders = new ArrayList<>();
        } else if (removeOrdersNotOn(RefreshScheduler.getCurrentTimeString().substring(0, 8))) {
            LocalStorage.saveData(PrefKeys.quickOrders, null, orders);
        }
    }

    /**
     * Compares each record's date with the given day string and removes mismatches in place
     * through the iterator. The return value tells the caller whether a save is needed.
     */
    private boolean removeOrdersNotOn(String today) {

        boolean removed = false;
        Iterator<OrderRecord> iterator = orders.iterator();
        while (iterator.hasNext()) {
            OrderRecord order = iterator.next();
            if (!order.date.equals(today)) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    public static OrderCache getInstance() {
        return instance;
    }

    public final OrderRecord addOrder(String account, String stockCode, int direction,
                                      String orderNo, String name, LoginType tradeType) {

        String now = RefreshScheduler.getCurrentTimeString();
        String today = now.substring(0, 8);
        // Characters 8 to 11 of the time string become seqNo; for example, "0930" parses to 930.
        // Text that is not digits throws NumberFormatException.
        int seqNo = Integer.parseInt(now.substring(8, 12));

        // Stale entries are pruned first, so the save below writes the pruned list.
        removeOrdersNotOn(today);

        OrderRecord order = new OrderRecord();

        order.account = account;
        order.stockCode = stockCode;
        order.direction = direction;
        order.date = today;
        order.seqNo = seqNo;
        order.orderNo = orderNo;
        order.name = name;
        order.tradeType = tradeType.id;

        orders.add(order);
        LocalStorage.saveData(PrefKeys.quickOrders, null, orders);

        return order;
    }

    public final ArrayList<OrderRecord> findOrders(String account, String today, String stockCode, int direction,
                                                   boolean checkTradeType, ArrayList<LoginType> types) {
        // Null arguments, or a trade-type check with no types to match, give null rather than an
        // empty list.
        if (account == null || stockCode == null || today == null
                || (checkTradeType && (types == null || types.size() == 0))) {
            return null;
        }

        ArrayList<OrderRecord> result = new ArrayList<>();
        Iterator<OrderRecord> iterator = orders.iterator();
        while (iterator.hasNext()) {
            OrderRecord order = iterator.next();
            // Entries from other days are removed from the cached list during the search.
            if (!order.date.equals(today)) {
                iterator.remove();
                continue;
            }

            if (order.account.equals(account)
                    && order.stockCode.equals(stockCode)
                    && order.direction == direction) {
                if (checkTradeType) {
                    for (LoginType type : types) {
                        if (order.tradeType == type.id) {
                            result.add(order);
                            break;
                        }
                    }
                } else {
                    result.add(order);
                }
            }
        }

        return result;
    }
}
