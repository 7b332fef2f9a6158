/*
 * Reads and writes string entries in the remedy prefs file, and opens prefs files for the other
 * prefs helper in this package.
 */
package com.evdeno.sdks.libpayment.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Prefs of the recharge remedy queue (key per channel, value a JSON list of submits).
 */
public class SPUtils {
    private static final String FILE_NAME = "payment_remedy";

    public static boolean put(Context context, String key, String value) {
        return prefs(context, FILE_NAME).edit().putString(key, value).commit();
    }

    public static Map<String, ?> getAll(Context context) {
        return prefs(context, FILE_NAME).getAll();
    }

    /**
     * Package-private so the create-order helper can reuse it with its own file name; MODE_PRIVATE
     * keeps the file to this app.
     */
    static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
