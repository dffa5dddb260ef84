/*
 * Fixed decimal whose text form adds a suffix character chosen by scale: "万" after scale 1, "亿"
 * after scale 2, and nothing for other scales.
 */
package com.net.number;

public final class WanYiDecimal extends FixedDecimal {
    public WanYiDecimal() {
    }

    public WanYiDecimal(int value) {
        super(value);
    }

    public WanYiDecimal(int unscaledValue, int unit) {
        super(unscaledValue, unit);
    }

    @Override
    public final String toString() {
        // Scale 0 prints the plain integer with no suffix.
        if (scale == 0) {
            return String.valueOf(unscaledValue);
        } else {
            StringBuffer result = super.formatDecimal();
            if (scale == 1) {
                result.append("万");
            } else if (scale == 2) {
                result.append("亿");
            }
            return result.toString();
        }
    }
}
