/*
 * Declares an empty final class with no fields or methods.
 */
package cn.com.ralvilix.hq.widget.kline;

public final class EmptyHolder {
}
