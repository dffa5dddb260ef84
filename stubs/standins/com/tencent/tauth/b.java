package com.tencent.tauth;

import android.content.Context;

/**
 * Stand-in (stubs/) for the QQ open SDK's entry object, which no registry serves. It only carries
 * the app id; QQ is not on this machine, so every share through it answers an error.
 */
public final class b {
    public final Auth cKS;

    private b(String appId) {
        cKS = new Auth(appId);
    }

    public static b b(String appId, Context context) {
        return new b(appId);
    }

    public static final class Auth {
        public final String cKP;

        Auth(String appId) {
            cKP = appId;
        }
    }
}
