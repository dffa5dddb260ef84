/*
 * One K-line bar with its date and time, prices, volume in lots and optional indicator arrays,
 * filled by KLineCache.mergeRecords.
 */
package cn.com.ralvilix.f.f.cache;

import cn.com.ralvilix.core.util.DecimalValue;

/**
 * K线单个柱子数据
 **/
public final class KLinePoint {
    public int date = 0;
    public int time = 0;

    // 开低高收(有前收)
    public DecimalValue prevClose;
    public DecimalValue open;
    public DecimalValue high;
    public DecimalValue low;
    public DecimalValue close;

    public long volume = 0; // 成交量

    public float[] mainIndicator;
    public float[] subIndicator;

    public long[] volumeMa; // 移动均量

    /**
     * Orders by date, then by time. It uses comparisons rather than subtraction, so it cannot
     * overflow.
     */
    public final int compareTime(KLinePoint point) {
        if (this.date == point.date) {
            if (this.time == point.time) {
                return 0;
            } else if (this.time < point.time) {
                return -1;
            } else {
                return 1;
            }
        } else {
            if (this.date < point.date) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Equality is by date and time only, which lets indexOf in mergeRecords find the same bar in
     * another batch. A non-KLinePoint falls back to identity.
     */
    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof KLinePoint) ? (date == ((KLinePoint) obj).date && time == ((KLinePoint) obj).time)
                : super.equals(obj);
    }
}
