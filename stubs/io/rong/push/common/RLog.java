/*
 * Stand-in for the IM vendor SDK's push RLog, written for this project. In-memory stand-in, not
 * the vendor's code. Writes to android.util.Log.
 */
package io.rong.push.common;

import android.util.Log;

public class RLog {

    private RLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
