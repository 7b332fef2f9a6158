/*
 * Static pass-throughs to android.util.Log at verbose, info and error levels, with the tag and
 * message forwarded unchanged.
 */
package com.mimelor.sdk.config;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class LogUtils {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
