/*
 * Opens a fixed order page by firing a VIEW intent, so whichever app handles that web address
 * shows it.
 */
package cn.com.ralvilix.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class BrowserLauncher {
    public static void openOrderPage(Activity activity) {
        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.broker.example/wskh/osoa/views/orderPage2.html?bn=null&rn=null&bc=null&mc=B020")));
    }
}
