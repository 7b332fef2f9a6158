/*
 * A thin wrapper over one private SharedPreferences file; every call looks the file up again by
 * name.
 */
package com.zenlenix.account;

import android.content.Context;

/**
 * String values of the account SDK kept in its own preference file.
 */
public class AccountSharePrefernceUtil {

    private static final String FILE_NAME = "account_sdk";

    public static void saveData(Context context, String key, String data) {
        // apply writes to disk in the background, but getData sees the new value immediately.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, data).apply();
    }

    public static String getData(Context context, String key, String defValue) {
        // Returns defValue when the key has never been saved.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
