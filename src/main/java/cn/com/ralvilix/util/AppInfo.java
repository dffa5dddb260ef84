/*
 * Reads the application's display label through the package manager and returns null if the lookup
 * throws.
 */
package cn.com.ralvilix.util;

import android.content.Context;

public final class AppInfo {
    public static String getAppName(Context context) {
        String appName = null;
        try {
            appName = (String) context.getApplicationContext().getPackageManager().getApplicationLabel(context.getApplicationInfo());
        } catch (Exception e) {
        }
        return appName;
    }
}
