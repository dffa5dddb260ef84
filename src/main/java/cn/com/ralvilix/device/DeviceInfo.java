/*
 * Gathers device identifiers and system details into static fields, which getIdParams joins into
 * one "&imei=...&android_id=..." parameter string. The Build values are read when the class loads.
 * The IMEI, IMSI, MAC and Android id are filled only by init, and until then they appear as "null"
 * in the string. The Build values, MAC and Android id pass through sanitize, so spaces become
 * underscores.
 */
package cn.com.ralvilix.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 获取客户端软硬件基本信息
 */
public final class DeviceInfo {
    /**
     * 品牌
     */
    public final static String brand = sanitize(android.os.Build.BRAND);

    /**
     * 型号
     */
    public final static String model = sanitize(android.os.Build.MODEL);

    /**
     * 序列号
     */
    public final static String serial = sanitize(android.os.Build.SERIAL);

    /**
     * 系统版本
     */
    public final static String osVersion = sanitize(android.os.Build.VERSION.RELEASE);

    /**
     * IMEI号
     */
    public static String imei;

    /**
     * IMSI号
     */
    public static String imsi;

    /**
     * Mac地址
     */
    private static String macAddress;

    /**
     * 安卓编号
     */
    private static String androidId;

    /**
     * 获取移动设备基本信息
     *
     * <p>
     * <uses-permission android:name="android.permission.ACCESS_WIFI_STATE"/>
     * <uses-permission android:name="android.permission.READ_PHONE_STATE"/>
     * </p>
     *
     * @param context Context对象
     */
    public static void init(Context context) {
        // Phone ids are loaded first and depend on the READ_PHONE_STATE permission. They can stay
        // empty while the MAC and Android id below are still read.
        loadPhoneIds(context);

        // 获取Wifi物理地址
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A missing Wi-Fi service or missing connection info gives an empty MAC rather than null.
        if (wm != null) {
            WifiInfo wifiInfo = wm.getConnectionInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
            } else {
                macAddress = "";
            }
        } else {
            macAddress = "";
        }
        macAddress = sanitize(macAddress);

        // 获取Android编号
        androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidId = sanitize(androidId);
    }

    private static boolean idsLoaded = false;
    public static boolean loadPhoneIds(Context context) {
        // After a successful read, later calls return true at once. If permission is denied, both
        // ids are set to "" and false is returned without marking them loaded, so a call after the
        // permission is granted reads them.
        if (idsLoaded) return true;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            imei = "";
            imsi = "";
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                imei = tm.getDeviceId();
            } catch (Exception ex) {
                Log.w("PhoneInfo", "get imei error", ex);
            }
            try {
                imsi = tm.getSubscriberId();
            } catch (Exception ex) {
                Log.w("PhoneInfo", "get imsi error", ex);
            }
        }
        // A null id, or the literal text "null" in any letter case, becomes "". This also covers a
        // first read that threw.
        if (imei == null || imei.equalsIgnoreCase("null")) {
            imei = "";
        }
        if (imsi == null || imsi.equalsIgnoreCase("null")) {
            imsi = "";
        }
        idsLoaded = true;
        return true;
    }

    /**
     * 移除字符串中的空格
     *
     * @param text 字符串
     * @return 替换空格后的字符串
     */
    private static String sanitize(String text) {
        // For example, "Galaxy S8" becomes "Galaxy_S8", while null and "" are returned unchanged.
        return text == null || text.length() == 0 ? text
                : text.replace(" ", "_");
    }

    /**
     * 获取移动设备信息串
     */
    public static String getIdParams() {
        return "&imei=" + imei +
                "&imsi=" + imsi +
                "&mac=" + macAddress +
                "&serial_num=" + serial +
                "&android_id=" + androidId;
    }
}
