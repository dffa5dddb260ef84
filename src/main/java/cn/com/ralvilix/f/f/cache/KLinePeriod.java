/*
 * Chart periods; code goes into KLineCache keys, mName is the display text, and isIntraday returns
 * true for the four minute periods and false for day, week and month.
 */
package cn.com.ralvilix.f.f.cache;

/** K线时间单位 **/
public enum KLinePeriod {
    MIN5(0x0101, "5分钟"),
    MIN15(0x0103, "15分钟"),
    MIN30(0x0106, "30分钟"),
    MIN60(0x010C, "60分钟"),
    DAY(0x0201, "日线"),
    WEEK(0x0301, "周线"),
    MONTH(0x0401, "月线");

    int code;
    public String mName;

    KLinePeriod(int code, String name) {
        this.code = code;
        this.mName = name;
    }

    public final boolean isIntraday() {
        switch (this) {
            case MIN5:
            case MIN15:
            case MIN30:
            case MIN60:
                return true;
            default:
                return false;
        }
    }
}
