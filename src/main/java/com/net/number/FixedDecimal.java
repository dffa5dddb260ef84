/*
 * Decimal number stored as an int unscaled value plus a count of decimal places from 0 to 5, with
 * POWERS_OF_TEN dividing the unscaled value for numeric conversions. Instances are built either
 * from a packed int or from explicit parts. toString relies on formatDecimal to place the decimal
 * point and any leading zeros, and subclasses reuse formatDecimal before adding their own
 * suffixes.
 */
package com.net.number;

public class FixedDecimal extends Number implements Comparable {
    public static final FixedDecimal ZERO = new FixedDecimal();
    /**
     * Indexed by scale, with entries for scales 0 through 5.
     */
    public final static int[] POWERS_OF_TEN = new int[]{1, 10, 100, 1000, 10000, 100000};
    public final int scale;
    public final int unscaledValue;

    public FixedDecimal() {
        unscaledValue = 0;
        scale = 0;
    }

    // Packed form: the value modulo 4 is the scale, the rest is the unscaled value
    public FixedDecimal(int value) {
        // For example, 494 = 123 * 4 + 2 gives scale 2 and the value 1.23. For -5, Java's
        // remainder is -1, which is adjusted to 3, so the unscaled value is (-5 - 3) / 4 = -2 and
        // the number is -0.002. A packed value always yields a scale from 0 to 3.
        int unit = (int) (value % 4);
        if (unit < 0) {
            unit += 4;
            this.scale = unit;
        } else {
            this.scale = unit;
        }
        this.unscaledValue = (value - unit) / 4;
    }

    public FixedDecimal(int unscaledValue, int unit) {
        // Only the upper bound of the scale is checked here.
        if (unit > 5) {
            throw new IllegalArgumentException("Unit exceed max Unit " + 5);
        }
        this.unscaledValue = unscaledValue;
        this.scale = unit;
    }

    protected final StringBuffer formatDecimal() {
        String result = String.valueOf(unscaledValue);
        StringBuffer sb;
        if (scale == 0) {
            return new StringBuffer(result);
        }

        int length = result.length();
        int point = this.unscaledValue < 0 ? 1 : 0;
        // When there are more digits than decimal places, the point goes inside the digits: 12345
        // with scale 2 becomes "123.45", and -12345 becomes "-123.45".
        if (length - point > scale) {
            sb = new StringBuffer(length + 1);
            sb.append(result);
            sb.insert(length - scale, '.');
        } else {
            // Otherwise "0." and the missing zeros are inserted after any minus sign: 5 with scale
            // 2 needs one zero and prints "0.05", and -2 with scale 3 prints "-0.002".
            int appendZeros = scale - (length - point);
            sb = new StringBuffer(2 + length + appendZeros);
            sb.append(result);
            switch (appendZeros) {
                case 0:
                    sb.insert(point, "0.");
                    break;
                case 1:
                    sb.insert(point, "0.0");
                    break;
                case 2:
                    sb.insert(point, "0.00");
                    break;
                case 3:
                    sb.insert(point, "0.000");
                    break;
                case 4:
                    sb.insert(point, "0.0000");
                    break;
                case 5:
                    sb.insert(point, "0.00000");
                    break;
                default:
                    break;
            }
        }

        return sb;
    }

    @Override
    public int compareTo(Object object) {
        FixedDecimal rhs = (FixedDecimal) object;
        // The operand with fewer decimal places is scaled up before subtracting. For 1.5 (15,
        // scale 1) against 2 (2, scale 0) the result is 15 - 10 * 2 = -5, so only the sign carries
        // meaning.
        int offset = this.scale - rhs.scale;
        if (offset >= 0) {
            return this.unscaledValue - POWERS_OF_TEN[offset] * rhs.unscaledValue;
        } else {
            return POWERS_OF_TEN[-offset] * this.unscaledValue - rhs.unscaledValue;
        }
    }

    @Override
    public double doubleValue() {
        return (double) unscaledValue / POWERS_OF_TEN[scale];
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FixedDecimal) {
            FixedDecimal rhs = (FixedDecimal) o;
            // Compares the stored representation, so 1.0 (10, scale 1) and 1 (1, scale 0) are not
            // equal even though compareTo returns 0 for them.
            return this.unscaledValue == rhs.unscaledValue && this.scale == rhs.scale;
        } else {
            return false;
        }
    }

    @Override
    public float floatValue() {
        return (float) unscaledValue / POWERS_OF_TEN[scale];
    }

    @Override
    public int intValue() {
        // Integer division truncates toward zero, so -0.002 gives 0.
        return unscaledValue / POWERS_OF_TEN[scale];
    }

    @Override
    public long longValue() {
        return unscaledValue / POWERS_OF_TEN[scale];
    }

    @Override
    public String toString() {
        if (scale == 0) {
            return String.valueOf(unscaledValue);
        } else {
            return formatDecimal().toString();
        }
    }
}
