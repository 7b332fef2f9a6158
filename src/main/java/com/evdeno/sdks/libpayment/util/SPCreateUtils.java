/*
 * Stores string entries in the prefs file for created orders, opening it through the shared
 * helper. Each write uses commit, which writes synchronously and returns whether it succeeded.
 */
package com.evdeno.sdks.libpayment.util;

import android.content.Context;

import java.util.Map;

/**
 * Prefs of the created order that is still waiting for its purchase.
 */
public class SPCreateUtils {
    private static final String FILE_NAME = "payment_create_order";

    public static boolean put(Context context, String key, String value) {
        return SPUtils.prefs(context, FILE_NAME).edit().putString(key, value).commit();
    }

    public static Map<String, ?> getAll(Context context) {
        return SPUtils.prefs(context, FILE_NAME).getAll();
    }

    /**
     * Removes every entry in this file only; the remedy file is left untouched.
     */
    public static boolean clear(Context context) {
        return SPUtils.prefs(context, FILE_NAME).edit().clear().commit();
    }
}
