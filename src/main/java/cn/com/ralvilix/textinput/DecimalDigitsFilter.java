/*
 * Input filter that limits how many characters may follow a decimal point, where either '.' or ','
 * counts as the point. It checks for a point already in the field first, and only if there is none
 * does it look in the inserted text.
 */
package cn.com.ralvilix.textinput;

import android.text.InputFilter;
import android.text.Spanned;

public final class DecimalDigitsFilter implements InputFilter {

    private final int maxDecimals;

    public DecimalDigitsFilter(int maxDecimals) {
        this.maxDecimals = maxDecimals;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // 计算已输入内容中的小数位数
        int dotPosition = -1;
        int len = dest.length();
        for (int i = 0; i < len; ++i) {
            char c = dest.charAt(i);
            // A point inside [dstart, dend) is about to be overwritten, so it is ignored.
            if ((c == '.' || c == ',') && (i < dstart || i >= dend)) {
                dotPosition = i;
                break;
            }
        }

        if (dotPosition >= 0) {
            if (dend <= dotPosition)
                return null;     // 插入位置在点号之前
            // Counts the digits after the point once the replaced range is gone; for example, with
            // a maximum of 2, field "3.1" and "45" typed at the end, 3-1-1-0 = 1, so only "4" is
            // kept.
            int decimalsNum;
            // 已输入内容中点号后面的字符数（不含被替换的部分）
            decimalsNum = len - dotPosition - 1 - (dend - dstart);

            if (decimalsNum >= maxDecimals)
                return "";       // 已经超出长度了
            if (decimalsNum + source.length() > maxDecimals) {
                // 要插入的字符串超过了长度
                return source.subSequence(0, maxDecimals - decimalsNum);
            }
            return null;
        }

        // 源串中查找点号位置
        for (int i = 0, sl = source.length(); i < sl; ++i) {
            char c = source.charAt(i);
            if (c == '.' || c == ',') {
                dotPosition = i;
                break;
            }
        }
        if (dotPosition < 0)  // 源串中找不到点号
            return null;

        int decimalsNum;
        // Adds the digits after the point in the inserted text to the field text after dend;
        // returning null accepts the insertion unchanged.
        decimalsNum = source.length() - dotPosition - 1 + len - dend;
        if (decimalsNum >= maxDecimals)
            return source.subSequence(0, Math.max(0, source.length() - decimalsNum + maxDecimals));
        return null;
    }
}
