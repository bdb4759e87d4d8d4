package com.prilaren.utils;

import android.util.Log;

/**
 * Writes to the Android log under the caller's tag.
 */
public class LogUtil {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
