/*
 * Keeps a three-level text size setting, stored as the string "0", "1" or "2" under newsTextSize,
 * and maps each level to a dimension resource. The pixel value is cached in memory after first use
 * and refreshed only by setTextSizeLevel.
 */
package cn.com.ralvilix.textinput;

import android.content.Context;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.util.ResUtil;

public final class TextSizeUtil {

    /**
     * Null until the first read; once it is set, storage changes made without setTextSizeLevel are
     * not seen.
     */
    private static Float cachedTextSize = null;

    public static float getTextSizePx(Context context) {
        if (cachedTextSize == null) {
            cachedTextSize = dimenForSize(context, getTextSize());
        }
        return cachedTextSize;
    }

    public static void cycleTextSize(Context context) {
        int newSize;
        // Cycles 1 to 2, 2 to 0, and 0 or any other level back to 1.
        switch (getTextSize()) {
            case 1:
                newSize = 2;
                break;
            case 2:
                newSize = 0;
                break;
            default:
                newSize = 1;
                break;
        }
        setTextSizeLevel(context, newSize);
    }

    public static int getTextSize() {
        String savedTextSize = LocalStorage.loadString(PrefKeys.newsTextSize);
        // Gives level 1 when nothing is stored or when the stored text is not an integer.
        int textSize = 1;
        if (savedTextSize != null) {
            try {
                textSize = Integer.parseInt(savedTextSize);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return textSize;
    }

    public static float dimenForSize(Context context, int size) {
        float dimenSize;
        // Levels outside 0 to 2 fall back to the same resource as level 0.
        switch (size) {
            case 0:
                dimenSize = ResUtil.getDimension(context, R.dimen.global_textsize_primary);
                break;
            case 1:
                dimenSize = ResUtil.getDimension(context, R.dimen.global_textsize_title);
                break;
            case 2:
                dimenSize = ResUtil.getDimension(context, R.dimen.global_textsize_button);
                break;
            default:
                dimenSize = context.getResources().getDimension(R.dimen.global_textsize_primary);
                break;
        }
        return dimenSize;
    }

    /**
     * @param size 字体大小等级：0-小号 1-中号 2-大号
     */
    public static void setTextSizeLevel(Context context, int size) {
        cachedTextSize = dimenForSize(context, size);
        String sizeStr;
        // Values other than 0 and 2 are saved as "1".
        switch (size) {
            case 0:
                sizeStr = "0";
                break;
            case 2:
                sizeStr = "2";
                break;
            default:
                sizeStr = "1";
                break;
        }
        LocalStorage.saveString(PrefKeys.newsTextSize, sizeStr);
    }

    public static String getTextSizeLabel() {
        String label;
        // The labels follow the level names in setTextSizeLevel's comment; unknown levels get the
        // level-0 label.
        switch (getTextSize()) {
            case 1:
                label = "中";
                break;
            case 2:
                label = "大";
                break;
            default:
                label = "小";
                break;
        }
        return label;
    }
}
