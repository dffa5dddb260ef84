/*
 * isValidFloat accepts magnitudes up to 1e8, so NaN and both infinities fail.
 */
package cn.com.ralvilix.hq.widget.kline;

final class ValueChecks {
    private static float maxAbsValue = 100000000;

    static boolean isNonNegative(long v) {
        return v >= 0;
    }

    static boolean isValidFloat(float f) {
        return Math.abs(f) <= maxAbsValue;
    }
}
