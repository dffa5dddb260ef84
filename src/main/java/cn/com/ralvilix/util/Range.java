package cn.com.ralvilix.util;

/**
 * 闭区间 [lower, upper]
 */
public final class Range<T> {
    public final T lower;
    public final T upper;

    public Range(T lower, T upper) {
        this.lower = lower;
        this.upper = upper;
    }
}
