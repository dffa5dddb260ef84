/*
 * Holds display colours, the software version and a debug switch as mutable statics. Each keeps
 * the Java default of 0, null or false until something assigns it.
 */
package cn.com.ralvilix.device;

public final class AppConfig {
    public static int priceRedColor;
    public static int szMarkBackground;
    public static int priceGreenColor;

    public static String softVersion;

    public static int shMarkBackground;
    public static int szMarkTextColor;
    public static int priceFlatColor;
    public static int shMarkTextColor;
    public static boolean debugEnabled;
}
