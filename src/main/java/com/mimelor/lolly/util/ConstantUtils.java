/*
 * Static helpers for the app's version name, for whether a network connection is up, and for
 * grouping coin amounts with separators.
 */
package com.mimelor.lolly.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DecimalFormat;

public class ConstantUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the package manager cannot find this package.
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and having no active network both count as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Coins with thousands separators, e.g. "1234567" gives "1,234,567"; text that is not a
     * whole number is returned as is.
     */
    public static String showCommonMoney(String money) {
        try {
            // Long.parseLong also accepts a sign, so "-1500" gives "-1,500". Decimals, spaces and
            // empty text fail to parse and are returned unchanged. The separator character comes
            // from the default locale.
            return new DecimalFormat("#,##0").format(Long.parseLong(money));
        } catch (NumberFormatException e) {
            return money;
        }
    }
}
