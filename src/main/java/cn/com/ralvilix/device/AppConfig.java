package cn.com.ralvilix.device;

/**
 * Static settings. Each stays 0, null or false until assigned.
 */
public final class AppConfig {
    public static int maxRetry;
    public static int retryInterval;
    public static int timeoutSeconds;

    public static String softVersion;

    public static int cacheSize;
    public static int maxItems;
    public static int refreshSeconds;
    public static int port;
    public static boolean debugEnabled;
}
