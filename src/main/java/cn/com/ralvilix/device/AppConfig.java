package cn.com.ralvilix.device;

/**
 * Static settings. Each stays 0, null or false until assigned.
 */
public final class AppConfig {
    public static int priceRedColor;
    public static int retryInterval;
    public static int priceGreenColor;

    public static String softVersion;

    public static int cacheSize;
    public static int maxItems;
    public static int priceFlatColor;
    public static int port;
    public static boolean debugEnabled;
}
