package com.logging.core;

import android.util.Log;

/**
 * Stand-in (stubs/) for an outside logging library, which no registry serves: writes to the
 * Android log.
 */
public final class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
