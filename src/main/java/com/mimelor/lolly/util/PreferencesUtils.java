/*
 * Reads and writes single string values in the context's default SharedPreferences, fetching that
 * instance afresh on each call.
 */
package com.mimelor.lolly.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * String values in the app's default shared preferences.
 */
public class PreferencesUtils {

    public static String getString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void putValue(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so the caller gets
        // no success result.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
