/*
 * Keeps the selected chart tab and the K-line minute cycle in static fields backed by local
 * storage. Each getter reads storage only while its cached value is null. When nothing is stored
 * or the stored name matches no enum constant, it falls back to a default: the Minutes tab or the
 * MIN15 cycle. It then caches the result, so storage is read at most until a value is cached.
 */
package cn.com.ralvilix.hq.detail.hq;

import android.util.Log;

import cn.com.ralvilix.f.f.cache.KLinePeriod;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

public final class LocalHqTabType {
    static ChartPeriod currentTabType;
    static KLinePeriod klineCycleType;

    public static void setCurrentTabType(ChartPeriod type) {
        currentTabType = type;
        // A null type clears the cache without touching storage, so the next getter restores the
        // saved name.
        if (type != null) {
            LocalStorage.saveString(PrefKeys.stockTabType, type.name());
        }
    }

    public static ChartPeriod getCurrentTabType() {
        if (currentTabType == null) {
            String typeName = LocalStorage.loadString(PrefKeys.stockTabType);
            if (typeName != null) {
                // restore from local storage
                try {
                    // valueOf throws for a name that matches no constant; the warning is logged
                    // and the default below applies.
                    currentTabType = ChartPeriod.valueOf(typeName);
                } catch (Exception e) {
                    Log.w("LocalHqTabType", "DetailHqTabType is not valid: " + typeName);
                }
            }
        }
        if (currentTabType == null) {
            // select minute, use default
            currentTabType = ChartPeriod.Minutes;
        }
        return currentTabType;
    }

    public static KLinePeriod getKLineCycleType() {
        // The cycle applies only on the KLineMinutes tab; any other tab gets null, even when a
        // cycle is cached.
        if (getCurrentTabType() != ChartPeriod.KLineMinutes) {
            return null;
        }
        if (klineCycleType == null) {
            String typeName = LocalStorage.loadString(PrefKeys.stockTabKlineMinutes);
            if (typeName != null) {
                // restore from local storage
                try {
                    klineCycleType = KLinePeriod.valueOf(typeName);
                } catch (Exception e) {
                    Log.w("LocalHqTabType", "KLineCycleType is not valid: " + typeName);
                }
            }
        }
        if (klineCycleType == null) {
            klineCycleType = KLinePeriod.MIN15;
        }
        return klineCycleType;
    }
}
