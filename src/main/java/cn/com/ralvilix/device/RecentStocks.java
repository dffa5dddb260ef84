/*
 * Keeps a most-recent-first list of viewed stocks in one static list shared by all callers. add
 * removes any equal entry and drops the oldest entry once 20 are held. It then inserts the new
 * entry at the front, so add keeps the list at 20 or fewer. getHistory returns the live list, so
 * changes made through it alter the stored history.
 */
package cn.com.ralvilix.device;

import cn.com.ralvilix.quote.StockField;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * 管理最近浏览股票
 */
public final class RecentStocks {

    /**
     * 最多存储最近浏览股票记录数
     */
    private static final int RECENT_STOCK_LIMIT = 20;

    /**
     * 排序的历史记录
     */
    private static ArrayList<EnumMap<StockField, Object>> history =
            new ArrayList<EnumMap<StockField, Object>>();

    /**
     * 添加最近浏览股票记录
     *
     * @param code    代码
     * @param name    名称
     * @param exchID  市场编号
     * @param classID 系统编号
     */
    public static void add(String code, String name, int exchID, int classID) {
        final EnumMap<StockField, Object> holder = new EnumMap<StockField, Object>(StockField.class);
        holder.put(StockField.CODE, code);
        holder.put(StockField.NAME, name);
        holder.put(StockField.EXCHID, exchID);
        holder.put(StockField.CLASSID, classID);

        // EnumMap equality compares all four fields, so the same code with a different name stays
        // a separate entry.
        if (history.contains(holder)) {
            history.remove(holder);
        }
        final int count = history.size();
        if (count >= RECENT_STOCK_LIMIT) {
            history.remove(count - 1);
        }
        history.add(0, holder);
    }

    /**
     * 获取最近浏览历史列表
     *
     * @return 最近浏览历史列表
     */
    public static ArrayList<EnumMap<StockField, Object>> getHistory() {
        return history;
    }

    /**
     * 清除最近浏览历史列表
     */
    public static void clear() {
        history.clear();
    }
}
