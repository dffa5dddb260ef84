/*
 * Orders result rows, each an EnumMap from StockField to value, by one chosen field. compare first
 * tries DecimalValue, then pairs of the same boxed numeric type. It then falls back to a double
 * comparison for mixed numbers, and finally to string comparison, so any two present values can be
 * ordered.
 */
package cn.com.ralvilix.quote;

import cn.com.ralvilix.core.util.DecimalValue;

import java.util.Comparator;
import java.util.EnumMap;

public final class SortKeyComparator implements Comparator {
    private final StockField sortKey;

    public SortKeyComparator(StockField sortBy) {
        this.sortKey = sortBy;
    }

    public final int compare(Object x, Object y) {
        // Both arguments are cast without checking, so any object other than an EnumMap throws
        // ClassCastException.
        final EnumMap<StockField, Object> row1 = (EnumMap<StockField, Object>) x;
        final EnumMap<StockField, Object> row2 = (EnumMap<StockField, Object>) y;

        Object value1 = row1.get(sortKey);
        Object value2 = row2.get(sortKey);

        // A row that lacks the field, or holds null for it, counts as equal to any other row.
        if (value1 == null || value2 == null) {
            return 0;
        } else {
            if (value1 instanceof DecimalValue && value2 instanceof DecimalValue) {
                return ((DecimalValue) value1).compareToValue((DecimalValue) value2);
            } else if (value1 instanceof Double && value2 instanceof Double) {

                return ((Double) value1).compareTo((Double) value2);

            } else if (value1 instanceof Float && value2 instanceof Float) {
                return Float.compare((Float) value1, (Float) value2);

            } else if (value1 instanceof Integer && value2 instanceof Integer) {
                return Integer.compare((Integer) value1, (Integer) value2);

            } else if (value1 instanceof Short && value2 instanceof Short) {
                return Short.compare((Short) value1, (Short) value2);

            } else if (value1 instanceof Byte && value2 instanceof Byte) {
                return Byte.compare((Byte) value1, (Byte) value2);

            } else if (value1 instanceof Long && value2 instanceof Long) {
                return Long.compare((Long) value1, (Long) value2);

            } else if (value1 instanceof Number && value2 instanceof Number) {
                // Mixed numeric types compare by double value: Integer 3 against Double 2.5
                // becomes 3.0 against 2.5 and gives a positive result.
                return Double.compare(((Number) value1).doubleValue(), ((Number) value2).doubleValue());

            } else if (value1 instanceof String && value2 instanceof String) {
                // Comparison is lexicographic, so "10" sorts before "9".
                return ((String) value1).compareTo((String) value2);

            } else {
                // Any other pairing compares the toString texts.
                return value1.toString().compareTo(value2.toString());
            }
        }

    }
}
