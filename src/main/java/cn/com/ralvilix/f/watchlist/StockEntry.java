/*
 * Plain row holder filled from each sync result record.
 */
package cn.com.ralvilix.f.watchlist;

public final class StockEntry {
    public String code;
    public String name;
    public int exchId, classId;
}
