package cn.com.ralvilix.core.util;

public final class StringUtils {
    private StringUtils() {
    }

    /** True for a string with at least one character; false for null or "". */
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
