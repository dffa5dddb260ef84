package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in (stubs/) for the QQ open SDK's entry object, which no registry serves. It only carries
 * the app id; QQ is not on this machine, so every share through it answers an error.
 */
public final class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.i("openSDK_LOG.Tencent", "shareToQQ()");
        listener.onError(new UiError(-6, "QQ未安装 (" + appId + ")"));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.i("openSDK_LOG.Tencent", "shareToQzone()");
        listener.onError(new UiError(-6, "QQ未安装 (" + appId + ")"));
    }
}
