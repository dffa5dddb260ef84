/*
 * Builds a share map from a title, text and URL and starts ShareActivity with it under the
 * "params" extra, the same key ShareActivity reads back. A null title becomes this app's label,
 * while a null text and a null or empty URL are left out. IMAGE_URL is never set here, so the
 * handler picks a text share when no URL is given.
 */
package cn.com.ralvilix.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

public final class ShareHelper {
	public static void share(Context context, String title, String text, String url) {

		HashMap<ShareParam, Object> params = new HashMap<ShareParam, Object>();
        String actualTitle = (title == null ? getAppName(context) : title);
		params.put(ShareParam.TITLE, actualTitle);
        if (text != null) {
            params.put(ShareParam.CONTENT, text);
        }
        if (url != null && url.length() > 0) {
            params.put(ShareParam.URL, url);
        }

    	Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("params", params);
		context.startActivity(intent);
	}

    /**
     * Returns "" for a null context; otherwise the label of this app's own package.
     */
    private static String getAppName(Context context) {
        String appName = "";
        if (context != null) {
            PackageManager packageManager = null;
            ApplicationInfo applicationInfo = null;
            try {
                packageManager = context.getApplicationContext().getPackageManager();
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        }
        return appName;
    }
}
