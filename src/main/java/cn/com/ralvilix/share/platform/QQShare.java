package cn.com.ralvilix.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.b.a.f;

/**
 * qq分享类型
 *
 */
public final class QQShare extends ShareHandler implements com.tencent.tauth.a {
    public com.tencent.tauth.b tencent;

    public QQShare(Context context, int type) {
        super(type);
        // 第一个参数：应用申请QQ注册的appid
        tencent = com.tencent.tauth.b.b("QQ_APP_ID", context);
    }

    @Override
    protected final boolean shareText(Activity activity, String title, String text) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", text);
        params.putString("appName", getAppName(activity));
        params.putInt("req_type", 1);
        openShare(activity, params);
        // Always true, so ShareActivity finishes as soon as the request is handed over. It does
        // not wait for the result.
        return true;
    }

    @Override
    protected final boolean shareImage(Activity activity, String title, String text, String imageUrl) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", text);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", getAppName(activity));
        // Image shares use req_type 5. Text and webpage shares both use 1 and differ only in the
        // keys they add.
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
        // Every type other than QQ, including QZONE, takes the second branch.
        if (this.type == ShareChannel.QQ) {
            f.au("openSDK_LOG.Tencent", "shareToQQ()");
            new com.tencent.connect.c.a(tencent.cKS.cKP).a(activity, params, this);
        } else {
            f.au("openSDK_LOG.Tencent", "shareToQzone()");
            new com.tencent.connect.c.b(tencent.cKS.cKP).c(activity, params, this);
        }
    }

    /**
     * Unlike ShareHelper.getAppName, this has no null check on context.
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

    /**
     * These three listener callbacks do nothing, so the outcome of a QQ share is not reported
     * anywhere.
     */
    @Override
    public final void X(Object o) {
    }

    @Override
    public final void a(com.tencent.tauth.c error) {

    }

    @Override
    public final void onCancel() {

    }
}
