/*
 * Holds app-wide settings as lazily loaded static fields backed by LocalStorage entries. Each
 * getter reads its key only while the field is still null, parses the value with a fixed fallback,
 * and caches the result for the life of the process. Each setter updates the cache and writes the
 * new value back at once. The indicator configuration is loaded through LocalStorage.loadData, and
 * on each load or save its parameters are pushed into the IndicatorType constants so the two stay
 * in step.
 */
package cn.com.ralvilix.indicator;

import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

public final class AppConfig {
    public static boolean defaultFlag = true;
    /**
     * Boxed types let null mean "not read from storage yet", which is what triggers the lazy load
     * in each getter.
     */
    private static Integer hqRefreshRate;
    private static IndicatorConfig indicatorConfig;
    private static Integer hqLargeHandLimit;
    private static Boolean hqRedGreenFlag;
    private static Boolean pushEnabled;
    private static Boolean showTipStockInPortfolio;
    private static LoginType tradeLoginType;


    public static int getHqRefreshRate() {
        if (hqRefreshRate == null) {
            final String rate = LocalStorage.loadString(PrefKeys.hqRefreshRate);
            try {
                // A missing entry (null) or non-numeric text makes parseInt throw, and the catch
                // caches 3 instead; the fallback is not written back to storage.
                hqRefreshRate = Integer.parseInt(rate);
            } catch (Exception e) {
                hqRefreshRate = 3;
            }
        }
        return hqRefreshRate;
    }

    public static void setHqRefreshRate(int rate) {
        hqRefreshRate = rate;
        LocalStorage.saveString(PrefKeys.hqRefreshRate, String.valueOf(rate));
    }

    public static int getHqLargeHandLimit() {
        if (hqLargeHandLimit == null) {
            final String limit = LocalStorage.loadString(PrefKeys.hqLargeHandLimit);
            try {
                // Same scheme as the refresh rate: null or unparseable text falls back to 500.
                hqLargeHandLimit = Integer.parseInt(limit);
            } catch (Exception e) {
                hqLargeHandLimit = 500;
            }
        }
        return hqLargeHandLimit;
    }

    public static void setHqLargeHandLimit(int limit) {
        hqLargeHandLimit = limit;
        LocalStorage.saveString(PrefKeys.hqLargeHandLimit, String.valueOf(limit));
    }

    public static boolean getHqRedGreenFlag() {
        if (hqRedGreenFlag == null) {
            final String bRed = LocalStorage.loadString(PrefKeys.hqRedGreenFlag);
            // Defaults to true when nothing is stored; any stored value other than "1", such as
            // "0", yields false.
            hqRedGreenFlag = bRed == null || "1".equals(bRed);
        }
        return hqRedGreenFlag;
    }

    public static void setHqRedGreenFlag(boolean flag) {
        hqRedGreenFlag = flag;
        LocalStorage.saveString(PrefKeys.hqRedGreenFlag, flag ? "1" : "0");
    }

    public static boolean isPushEnabled() {
        if (pushEnabled == null) {
            final String flag = LocalStorage.loadString(PrefKeys.pushEnabled);
            if (flag != null) {
                pushEnabled = "1".equals(flag);
            } else {
                // Without an explicit choice, push counts as enabled exactly when a push id has
                // been stored.
                final String pushID = LocalStorage.loadString(PrefKeys.pushId);
                pushEnabled = pushID != null;
            }
        }
        return pushEnabled;
    }

    public static void setPushEnabled(boolean flag) {
        pushEnabled = flag;
        LocalStorage.saveString(PrefKeys.pushEnabled, flag ? "1" : "0");
    }

    public static boolean isShowTipStockInPortfolio() {
        if (showTipStockInPortfolio == null) {
            final String flag = LocalStorage.loadString(PrefKeys.showTipStockInPortfolio);
            showTipStockInPortfolio = flag == null || "1".equals(flag);
        }
        return showTipStockInPortfolio;
    }

    public static void setShowTipStockInPortfolio(boolean show) {
        showTipStockInPortfolio = show;
        LocalStorage.saveString(PrefKeys.showTipStockInPortfolio, show ? "1" : "0");
    }

    public static IndicatorConfig getIndicatorConfig() {
        if (indicatorConfig != null) {
            return indicatorConfig;
        }

        // A null result leads to a fresh instance holding every default.
        indicatorConfig = LocalStorage.loadData(
                PrefKeys.hqKlineSetting, null, IndicatorConfig.class);
        if (indicatorConfig == null) {
            indicatorConfig = new IndicatorConfig();
        }

        // Runs only on the first load, after the field is set, so the IndicatorType constants
        // carry the loaded parameters; later calls return the cache without reapplying them.
        applyIndicatorParams();
        return indicatorConfig;
    }

    /**
     * Does nothing until getIndicatorConfig has loaded the instance. Callers edit the object
     * returned by the getter, then call this to reapply its parameters to IndicatorType and
     * persist it under the same key.
     */
    public static void saveIndicatorConfig() {
        if (indicatorConfig != null) {
            applyIndicatorParams();
            LocalStorage.saveData(PrefKeys.hqKlineSetting, null, indicatorConfig);
        }
    }

    /**
     * Copies each of the ten indicator parameter arrays into its matching IndicatorType constant;
     * indicatorConfig must be non-null, which both callers ensure first.
     */
    private static void applyIndicatorParams() {
        IndicatorType.VMA.applyParams(indicatorConfig.getParams(IndicatorType.VMA));
        IndicatorType.MACD.applyParams(indicatorConfig.getParams(IndicatorType.MACD));
        IndicatorType.KDJ.applyParams(indicatorConfig.getParams(IndicatorType.KDJ));
        IndicatorType.RSI.applyParams(indicatorConfig.getParams(IndicatorType.RSI));
        IndicatorType.WR.applyParams(indicatorConfig.getParams(IndicatorType.WR));
        IndicatorType.BOLL.applyParams(indicatorConfig.getParams(IndicatorType.BOLL));
        IndicatorType.DMA.applyParams(indicatorConfig.getParams(IndicatorType.DMA));
        IndicatorType.AROON.applyParams(indicatorConfig.getParams(IndicatorType.AROON));
        IndicatorType.CCI.applyParams(indicatorConfig.getParams(IndicatorType.CCI));
        IndicatorType.SAR.applyParams(indicatorConfig.getParams(IndicatorType.SAR));
    }

    // The quote screens read the settings under these names.
    public static IndicatorConfig getInstance() {
        return getIndicatorConfig();
    }

    public static IndicatorConfig getConfig() {
        return getIndicatorConfig();
    }

    public static IndicatorConfig getSettings() {
        return getIndicatorConfig();
    }

    public static void save() {
        saveIndicatorConfig();
    }

    public static LoginType getLoginType() {
        return getTradeLoginType();
    }

    public static void setLoginType(LoginType loginType) {
        setTradeLoginType(loginType);
    }

    public static LoginType getTradeLoginType() {
        if (tradeLoginType == null) {
            // The type is stored as its enum ordinal in decimal text. Only an exact match with
            // LOGIN_TYPE_CREDIT's ordinal selects credit; null, other ordinals or other text all
            // give LOGIN_TYPE_COMMON.
            final String sTlt = LocalStorage.loadString(PrefKeys.tradeLoginType);
            if (sTlt != null
                    && sTlt.equals(String.valueOf(LoginType.LOGIN_TYPE_CREDIT.ordinal()))) {
                tradeLoginType = LoginType.LOGIN_TYPE_CREDIT;
            } else {
                tradeLoginType = LoginType.LOGIN_TYPE_COMMON;
            }
        }
        return tradeLoginType;
    }

    /**
     * Changes only the cached value, unlike setTradeLoginType, so a new process gets back whatever
     * type was last stored.
     */
    public static void setLoginTypeCache(LoginType loginType) {
        tradeLoginType = loginType;
    }

    public static void setTradeLoginType(LoginType loginType) {
        tradeLoginType = loginType;
        LocalStorage.saveString(PrefKeys.tradeLoginType, String.valueOf(loginType.ordinal()));
    }
}
