/*
 * Converts raw RecordTable rows into maps keyed by StockField. Each column name is matched to a
 * field, and price and signed values are wrapped by convertValue into a DecimalValue with the
 * row's precision. ZDSYMBOL is then derived from ZHD, or from ZJCJ against ZRSP, and market values
 * are added when ZGB is positive. parseFields handles AH rows by splitting columns prefixed "a"
 * and "h" into nested maps stored under AH_A and AH_H. buildFieldParam turns a field set into a
 * query parameter.
 */
package cn.com.ralvilix.quote;

import android.util.Log;

import cn.com.ralvilix.core.util.DecimalValue;
import com.net.number.RecordTable;

import java.util.EnumMap;
import java.util.EnumSet;

/**
 * 行情工具类
 */
public final class QuoteUtil {
    // Get Key value pairs, convert value based on different field types
    public static Object convertValue(StockField field, Object value, Object precision) {
        // A null or non-Integer precision, such as a missing precision column, returns the value
        // unchanged.
        if (precision instanceof Integer) {
            boolean isPriceField = false;
            switch (field) {
                case ZJCJ:
                case ZHD:
                case ZGCJ:
                case ZDCJ:
                case JRKP:
                case ZRSP:
                case LIMUP:
                case LIMDOWN:
                case CJJJ:
                case BK_LZ_ZJCJ:
                case BJ1:
                case BJ2:
                case BJ3:
                case BJ4:
                case BJ5:
                case SJ1:
                case SJ2:
                case SJ3:
                case SJ4:
                case SJ5:
                    isPriceField = true;
                    break;
            }
            // Signed fields always get two decimals, whatever precision was passed. Only Float and
            // Double are wrapped; for example 3.5f with precision 3 becomes a DecimalValue with
            // precision 3, while other types pass through as they are.
            if (isPriceField || field.isSigned()) {
                if (field.isSigned()) {
                    precision = 2;
                }
                if (value instanceof Float) {
                    value = new DecimalValue((float) value, (int) precision);
                } else if (value instanceof Double) {
                    value = new DecimalValue(((Double) value).floatValue(), (int) precision);
                }
            }
        }

        return value;
    }

    public static String buildFieldParam(EnumSet<StockField> fields) {
        String retVal = "";
        // An empty set returns an empty string. Codes of 0 or below are skipped, so a set
        // containing only such fields still returns "&field=".
        if (fields.size() > 0) {
            final StringBuilder b = new StringBuilder("&field=");
            for (StockField field : fields) {
                if (field.code > 0) {
                    b.append(field.code).append("|");
                }
            }
            retVal = b.toString();
        }

        return retVal;
    }

    public static void parseFields(RecordTable record, EnumMap<StockField, Object> fieldMap) {
        // The nested A and H maps are stored before they are filled, so both entries exist even
        // when the row has no prefixed columns.
        EnumMap<StockField, Object> aStock = new EnumMap<>(StockField.class);
        EnumMap<StockField, Object> hStock = new EnumMap<>(StockField.class);
        fieldMap.put(StockField.AH_A, aStock);
        fieldMap.put(StockField.AH_H, hStock);
        // Only NAME and AH_DIFF are read from unprefixed columns here, and AH_DIFF is always
        // converted with precision 2.
        for (int i = 0; i < record.columnCount; i++) {
            String key = record.getFieldName(i);
            if (key.equals(StockField.NAME.key)) {
                fieldMap.put(StockField.NAME, record.getObject(i));
            } else {
                if (key.equals(StockField.AH_DIFF.key)) {
                    fieldMap.put(StockField.AH_DIFF, convertValue(StockField.AH_DIFF, record.getObject(i), 2));
                }
            }
        }

        parsePrefixedFields(record, aStock, "a");
        parsePrefixedFields(record, hStock, "h");
    }

    private static void parsePrefixedFields(RecordTable record, EnumMap<StockField, Object> fieldMap, String prefix) {
        // Each side reads its own precision column, named by the prefix plus the PRECISION key, so
        // A and H prices can use different numbers of decimals.
        Object precision = record.getValue(prefix + StockField.PRECISION.key);
        StockField field;
        for (int i = 0; i < record.columnCount; i++) {
            String key = record.getFieldName(i);
            // Any column that starts with the prefix has it stripped before lookup, so unprefixed
            // names that happen to begin with "a" or "h" are also tried and logged when they do
            // not match a field.
            if (key.startsWith(prefix)) {
                key = key.substring(prefix.length());
                Object value = record.getObject(i);
                if (value != null) {
                    field = StockField.fromKey(key);
                    if (field != null) {
                        fieldMap.put(field, convertValue(field, value, precision));
                    } else {
                        Log.w("HqTCRSUtil", "Field " + key + " is not valid");
                    }
                }
            }
        }

        // Sign and market value are derived separately for each side, inside its nested map.
        computeSign(fieldMap);
        computeMarketValue(fieldMap);
    }

    public static void parseQuoteFields(RecordTable record, EnumMap<StockField, Object> fieldMap) {
        // Precision is read once per row and applied to every column. Null values are skipped and
        // unknown names are logged, so the map holds only recognised non-null fields plus the
        // derived ones.
        Object precision = record.getValue(StockField.PRECISION.key);
        for (int i = 0; i < record.columnCount; i++) {
            String key = record.getFieldName(i);
            Object value = record.getObject(i);
            if (value == null) {
                continue;
            }

            StockField field = StockField.fromKey(key);
            if (field == null) {
                Log.w("HqTCRSUtil", "Field " + key + " is not valid");
                continue;
            }

            fieldMap.put(field, convertValue(field, value, precision));
        }

        computeSign(fieldMap);
        computeMarketValue(fieldMap);
    }

    public static EnumMap<StockField, Object> parseToMap(RecordTable record) {
        EnumMap<StockField, Object> fieldMap = new EnumMap<>(StockField.class);
        parseQuoteFields(record, fieldMap);
        return fieldMap;
    }

    private static void computeSign(EnumMap<StockField, Object> fieldMap) {
        // ZHD is tried first: a DecimalValue gives its signum, and a numeric String is parsed, so
        // "-0.35" stores -1. A ZHD of any other type, such as an unconverted Float, falls through
        // to the price comparison.
        Object value = fieldMap.get(StockField.ZHD);
        if (value instanceof DecimalValue) {
            int trend = ((DecimalValue) value).signum();
            fieldMap.put(StockField.ZDSYMBOL, trend);
        } else {
            if (value instanceof String) {
                try {
                    float fv = Float.parseFloat((String) value);
                    fv = Math.signum(fv);
                    fieldMap.put(StockField.ZDSYMBOL, (int) fv);
                    return;
                } catch (NumberFormatException ignore) {
                }
            }
            // ZHD unavailable, compare ZJCJ with ZRSP
            value = fieldMap.get(StockField.ZJCJ);
            Object vv = fieldMap.get(StockField.ZRSP);
            // The comparison is used only when both prices are positive DecimalValues; every other
            // case stores 0.
            if (value instanceof DecimalValue && vv instanceof DecimalValue
                    && ((DecimalValue) value).floatValue() > 0.0f && ((DecimalValue) vv).floatValue() > 0.0f) {
                int trend = ((DecimalValue) value).compareToValue((DecimalValue) vv);
                fieldMap.put(StockField.ZDSYMBOL, trend);
            } else {
                fieldMap.put(StockField.ZDSYMBOL, 0);
            }
        }
    }

    /**
     * Compute the Market Value(ZMV) of the stock
     */
    private static void computeMarketValue(EnumMap<StockField, Object> fieldMap) {
        // Runs only when ZGB is a positive Number; ZGB_VALID is then set even if no price is found
        // below.
        Object vv = fieldMap.get(StockField.ZGB);
        Object LTGB = fieldMap.get(StockField.LTGB);
        if (vv instanceof Number && ((Number) vv).longValue() > 0) {
            fieldMap.put(StockField.ZGB_VALID, true);
            Object value = fieldMap.get(StockField.ZJCJ);
            Object preVV = fieldMap.get(StockField.ZRSP);
            float price = 0.0f;
            if (value instanceof Number) {
                price = ((Number) value).floatValue();
            }
            // ZJCJ为0时，改用ZRSP计算本地市值
            if (price == 0.0f && preVV instanceof Number) {
                price = ((Number) preVV).floatValue();
            }
            if (price > 0.0f) {
                // The long times float product is a float; for example ZGB 1000000 at price 12.5
                // stores 1.25E7. LTMV is added the same way only when LTGB is positive.
                fieldMap.put(StockField.ZMV, ((Number) vv).longValue() * price);
                if (LTGB instanceof Number && ((Number) LTGB).longValue() > 0) {
                    fieldMap.put(StockField.LTMV, ((Number) LTGB).longValue() * price);
                }
            }
        }
    }
}
