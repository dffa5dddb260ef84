package cn.com.ralvilix.f.l.quotecache;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

import java.util.Map;

/**
 * Each getter loads its object once from LocalStorage, falls back to a fresh default when nothing
 * is stored, and keeps it in the static field.
 */
public final class SettingsHolder {
    public static QuoteSettings settings;
    public static PriceSettings priceSettings;
    public static Map<String, String> cacheMap;

    public static QuoteSettings getSettings() {
        // Loading happens only while the field is null, so later calls return the same instance
        // that saveSettings writes out.
        if (settings == null) settings = LocalStorage.loadData(PrefKeys.tradeLockPref, null, QuoteSettings.class);
        if (settings == null) settings = new QuoteSettings();
        return settings;
    }

    public static PriceSettings getPriceSettings() {
        if (priceSettings == null) priceSettings = LocalStorage.loadData(PrefKeys.tradePref, null, PriceSettings.class);
        if (priceSettings == null) priceSettings = new PriceSettings();
        return priceSettings;
    }

    public static Map<String, String> getCacheMap() {
        // The stored map is read as android.support.v4.util.ArrayMap, the same type used for the empty
        // fallback.
        if (cacheMap == null) cacheMap = LocalStorage.loadData(PrefKeys.tradeHkscPrefMarket, null, android.support.v4.util.ArrayMap.class);
        if (cacheMap == null) cacheMap = new android.support.v4.util.ArrayMap<>();
        return cacheMap;
    }

    /**
     * This persists whatever instance the field holds, including edits made through getSettings.
     */
    public static void saveSettings() {
        LocalStorage.saveData(PrefKeys.tradeLockPref, null, settings);
    }

    public static void saveCacheMap() {
        LocalStorage.saveData(PrefKeys.tradeHkscPrefMarket, null, cacheMap);
    }
}
