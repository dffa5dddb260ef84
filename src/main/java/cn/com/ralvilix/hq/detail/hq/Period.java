/*
 * Four spans for the net value chart, each with a display name and a length in months: 1, 3, 6 and
 * 12.
 */
package cn.com.ralvilix.hq.detail.hq;

/**
 * 净值走势的时间区间
 */

public enum Period {
    Month("一月", 1), Quarter("一季", 3),
    HalfYear("半年", 6), Year("一年", 12);
    public final String mName;
    public final int month;
    Period(final String name, final int month) {
        mName = name;
        this.month = month;
    }
}
