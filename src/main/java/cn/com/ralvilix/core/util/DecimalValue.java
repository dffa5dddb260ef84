/*
 * Wraps a float together with the number of decimals to show, and formats it through one of five
 * shared DecimalFormat instances that round half up. The static formatValue picks the pattern from
 * the decimal count and nudges the value away from zero before formatting. Instances compare and
 * convert by their float alone; only toString uses the scale.
 */
package cn.com.ralvilix.core.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Float value shown with a fixed number of decimals.
 */
public final class DecimalValue extends Number implements Comparable {
    /**
     * Each "##0..." pattern always prints at least one integer digit and exactly that many
     * decimals. The instances are static and shared by every call.
     */
    private static final DecimalFormat integerFormat = new DecimalFormat("##0");
    private static final DecimalFormat oneDecimalFormat = new DecimalFormat("##0.0");
    private static final DecimalFormat twoDecimalFormat = new DecimalFormat("##0.00");
    private static final DecimalFormat threeDecimalFormat = new DecimalFormat("##0.000");
    private static final DecimalFormat fourDecimalFormat = new DecimalFormat("##0.0000");

    static {
        // Setting HALF_UP once here makes every later format call round halves upward in
        // magnitude.
        integerFormat.setRoundingMode(RoundingMode.HALF_UP);
        oneDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        twoDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        threeDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        fourDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * A decimalA outside 0–4 falls back to two decimals with the default offset. Example: 1.005 at
     * 2 decimals is stored as a double slightly below 1.005; adding about 0.0001 gives about
     * 1.0051, which formats as "1.01" instead of "1.00".
     */
    public static String formatValue(double value, int decimalA) {
        DecimalFormat format;
        float offset = 0.0001f;

        switch (decimalA) {
            case 0:
                format = integerFormat;
                offset = 0.01f;
                break;
            case 1:
                format = oneDecimalFormat;
                offset = 0.001f;
                break;
            case 2:
                format = twoDecimalFormat;
                break;
            case 3:
                format = threeDecimalFormat;
                offset = 0.00001f;
                break;
            case 4:
                format = fourDecimalFormat;
                offset = 0.000001f;
                break;
            default:
                format = twoDecimalFormat;
                break;
        }

        // nudge away from zero so float representation errors still round half up
        if (value == 0) {
            offset = 0;
        } else if (value < 0) {
            offset = -offset;
        }
        return format.format(value + offset);
    }

    public final float value;
    public final int scale;

    public DecimalValue(float value, int scale) {
        this.value = value;
        this.scale = scale;
    }

    /**
     * Only the float is compared, via Float.compare, so values with different scales can be equal.
     */
    public final int compareToValue(DecimalValue another) {
        return Float.compare(value, another.value);
    }

    @Override
    public final int compareTo(Object another) {
        // Any argument that is not a DecimalValue throws ClassCastException from this cast.
        return compareToValue((DecimalValue)another);
    }

    @Override
    public final double doubleValue() {
        return value;
    }

    @Override
    public final float floatValue() {
        return value;
    }

    @Override
    public final int intValue() {
        // The cast truncates toward zero, so -2.7 gives -2.
        return (int)value;
    }

    @Override
    public final long longValue() {
        return (long)value;
    }

    public final int signum() {
        // Math.signum gives -1.0, 0.0 or 1.0, so the result is -1, 0 or 1.
        return (int)Math.signum(value);
    }

    @Override
    public final String toString() {
        return formatValue(value, scale);
    }
}
