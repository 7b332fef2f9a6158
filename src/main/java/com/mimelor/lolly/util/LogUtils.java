/*
 * Static pass-throughs to android.util.Log at verbose, debug, info and error levels; each call
 * forwards the tag and message unchanged and adds nothing of its own.
 */
package com.mimelor.lolly.util;

import android.util.Log;

/**
 * The app's log calls, passed on to android.util.Log.
 */
public class LogUtils {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
