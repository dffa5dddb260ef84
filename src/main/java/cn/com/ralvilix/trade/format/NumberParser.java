/*
 * Checks whether a string holds a number above zero, one method parsing as float and one as long.
 * Null, empty, unparseable, zero and negative input all give false; for example "0.5" passes the
 * float check but fails the long check, since Long.parseLong rejects decimals.
 */
package cn.com.ralvilix.trade.format;

/**
 * 数值解析类
 */

public final class NumberParser {
    /**
     * 判断字符串是否为正的浮点数
     * @param priceVal 数值字符串
     * @return 可解析且大于0时返回true，否则返回false
     */
    public static boolean isPositiveFloat(String priceVal) {
        if (priceVal != null && priceVal.length() != 0) {
            try {
                float val = Float.parseFloat(priceVal);
                return val > 0;
            } catch (Exception ex) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 判断字符串是否为正的长整数
     * @param priceVal 数值字符串
     * @return 可解析且大于0时返回true，否则返回false
     */
    public static boolean isPositiveLong(String priceVal) {
        if (priceVal != null && priceVal.length() != 0) {
            try {
                long val = Long.parseLong(priceVal);
                return val > 0;
            } catch (Exception ex) {
                return false;
            }
        } else {
            return false;
        }
    }
}
