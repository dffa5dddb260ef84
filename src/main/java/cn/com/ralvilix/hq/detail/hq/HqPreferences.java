/*
 * Keeps two integer positions in static fields and persists them as strings in LocalStorage, under
 * PrefKeys.flofPos and PrefKeys.flofmmPos. Saving writes both memory and storage. Loading goes to
 * storage only while the cached value is -1, and it returns 0 when nothing parseable is stored.
 * Because -1 means "not loaded", a saved -1 makes the next load read storage again.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

public final class HqPreferences {
    private static int savedPeriodIndex = -1;
    private static int savedIntervalIndex = -1;

    public static void saveIntervalIndex(int index) {
        savedIntervalIndex = index;
        String value = String.valueOf(index);
        LocalStorage.saveString(PrefKeys.flofmmPos, value);
    }

    public static void savePeriodIndex(int index) {
        savedPeriodIndex = index;
        String value = String.valueOf(index);
        LocalStorage.saveString(PrefKeys.flofPos, value);
    }

    public static int loadIntervalIndex() {
        // Storage is read only on the first load, or after -1 was saved. A value that fails to
        // parse, such as "abc", prints the error and leaves -1, which becomes 0 below.
        if (HqPreferences.savedIntervalIndex == -1) {
            String savedValue = LocalStorage.loadString(PrefKeys.flofmmPos);
            if (savedValue != null && savedValue.length() > 0) {
                try {
                    HqPreferences.savedIntervalIndex = Integer.parseInt(savedValue);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }

        if (HqPreferences.savedIntervalIndex == -1) {
            HqPreferences.savedIntervalIndex = 0;
        }

        return HqPreferences.savedIntervalIndex;
    }

    /**
     * Follows the same rules as loadIntervalIndex: a stored "3" gives 3, and a missing or empty
     * value gives 0.
     */
    public static int loadPeriodIndex() {
        if (HqPreferences.savedPeriodIndex == -1) {
            String savedValue = LocalStorage.loadString(PrefKeys.flofPos);
            if (savedValue != null && savedValue.length() > 0) {
                try {
                    HqPreferences.savedPeriodIndex = Integer.parseInt(savedValue);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }

        if (HqPreferences.savedPeriodIndex == -1) {
            HqPreferences.savedPeriodIndex = 0;
        }

        return HqPreferences.savedPeriodIndex;
    }
}
