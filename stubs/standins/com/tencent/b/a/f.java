package com.tencent.b.a;

import android.util.Log;

/**
 * Stand-in (stubs/) for the QQ open SDK's log, which no registry serves: writes to the Android log.
 */
public final class f {
    public static void au(String tag, String message) {
        Log.i(tag, message);
    }
}
