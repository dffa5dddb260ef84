/*
 * Lazily loads three stored values into static fields and hands back the same instance on later
 * calls: lock settings, trade preferences and a string map, each read through LocalStorage under
 * its own PrefKeys key. A null load falls back to a fresh default object, so the getters never
 * return null. The save methods write whatever the static field holds at that moment, so the
 * matching getter should run before changes are made and saved.
 */
package cn.com.ralvilix.f.l.quotecache;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

import java.util.Map;

public final class SettingsHolder {
    public static TradeLockSettings settings;
    public static TradePreferences tradePreferences;
    public static Map<String, String> cacheMap;

    public static TradeLockSettings getSettings() {
        if (settings == null) settings = LocalStorage.loadData(PrefKeys.tradeLockPref, null, TradeLockSettings.class);
        if (settings == null) settings = new TradeLockSettings();
        return settings;
    }

    public static TradePreferences getTradePreferences() {
        if (tradePreferences == null) tradePreferences = LocalStorage.loadData(PrefKeys.tradePref, null, TradePreferences.class);
        if (tradePreferences == null) tradePreferences = new TradePreferences();
        return tradePreferences;
    }

    public static Map<String, String> getCacheMap() {
        // The stored map is read as android.support.v4.util.ArrayMap, the same type used for the empty
        // fallback.
        if (cacheMap == null) cacheMap = LocalStorage.loadData(PrefKeys.tradeHkscPrefMarket, null, android.support.v4.util.ArrayMap.class);
        if (cacheMap == null) cacheMap = new android.support.v4.util.ArrayMap<>();
        return cacheMap;
    }

    public static void saveSettings() {
        LocalStorage.saveData(PrefKeys.tradeLockPref, null, settings);
    }

    public static void saveCacheMap() {
        LocalStorage.saveData(PrefKeys.tradeHkscPrefMarket, null, cacheMap);
    }
}
