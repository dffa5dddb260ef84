package com.tencent.connect.c;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.c;

/**
 * Stand-in (stubs/) for the QQ open SDK's share-to-QQ request, which no registry serves: QQ is
 * not on this machine, so the listener gets an error at once.
 */
public final class a {
    private final String appId;

    public a(String appId) {
        this.appId = appId;
    }

    public final void a(Activity activity, Bundle params, com.tencent.tauth.a listener) {
        listener.a(new c(-6, "QQ未安装 (" + appId + ")"));
    }
}
