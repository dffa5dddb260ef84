/*
 * Sends a share to QQ or Qzone through the Tencent SDK instance created in the constructor.
 * ShareHandler.share picks one of the three share methods. Each packs title, summary, optional
 * URLs and this app's label into a Bundle and hands it to openShare, which uses the channel type
 * to choose the target. This object is passed as the SDK's result listener, but its callbacks do
 * nothing, so the outcome is not reported and each share method returns true once the request is
 * handed off.
 */
package cn.com.ralvilix.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * qq分享类型
 *
 */
public final class QQShare extends ShareHandler implements IUiListener {
    public Tencent tencent;

    public QQShare(Context context, int type) {
        super(type);
        // 第一个参数：应用申请QQ注册的appid
        tencent = Tencent.createInstance("QQ_APP_ID", context);
    }

    @Override
    protected final boolean shareText(Activity activity, String title, String text) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", text);
        params.putString("appName", getAppName(activity));
        // Same req_type as shareWebpage, but this Bundle carries no targetUrl.
        params.putInt("req_type", 1);
        openShare(activity, params);
        return true;
    }

    @Override
    protected final boolean shareImage(Activity activity, String title, String text, String imageUrl) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", text);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", getAppName(activity));
        params.putInt("req_type", 5);
        openShare(activity, params);
        return true;
    }

    @Override
    protected final boolean shareWebpage(Activity activity, String title, String text, String url, String imageUrl) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", text);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", getAppName(activity));
        params.putInt("req_type", 1);
        openShare(activity, params);
        return true;
    }

    private void openShare(Activity activity, Bundle params) {
        // Only QQ goes to shareToQQ; any other type, QZONE included, goes to shareToQzone.
        if (this.type == ShareChannel.QQ) {
            tencent.shareToQQ(activity, params, this);
        } else {
            tencent.shareToQzone(activity, params, this);
        }
    }

    /**
     * Label of this app's own package, read through the application context's PackageManager.
     */
    private static String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String appName = (String) packageManager.getApplicationLabel(applicationInfo);
        return appName;
    }

    @Override
    public final void onComplete(Object o) {
    }

    @Override
    public final void onError(UiError error) {

    }

    @Override
    public final void onCancel() {

    }
}
