package com.ixnefen.libp31;

import android.util.Log;

/**
 * Logging for the library: s for status lines, e for errors, d for debug output.
 */
public final class PSLog {
    private PSLog() {
    }

    public static void s(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
