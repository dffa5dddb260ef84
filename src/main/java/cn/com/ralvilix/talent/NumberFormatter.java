/*
 * Caps a numeric string for display: "250000" becomes "100000+", while "100000" and non-numeric
 * text come back unchanged.
 */
package cn.com.ralvilix.talent;

public final class NumberFormatter {
    public static String format(String amount) {
        try {
            long temp = Long.parseLong(amount);
            if (temp > 100000)
                amount = "100000+";
        } catch (Exception ignored) {
        }
        return amount;
    }
}
