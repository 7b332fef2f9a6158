/*
 * Global switch and tag read by HttpLogger; code outside this package can change the flag only
 * through debug.
 */
package com.mimelor.sdk.net.utils;

/**
 * Switch and tag for the network log; off until debug(true).
 */
public class NetLoger {
    public static String tag = "PieNet";

    static boolean isLogEnable = false;

    public static void debug(boolean isEnable) {
        isLogEnable = isEnable;
    }
}
