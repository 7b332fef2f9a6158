/*
 * Pixel sizes for layout: screen width and height, dp-to-pixel rounding, and status and navigation
 * bar heights looked up by framework resource name through one shared helper.
 */
package com.mimelor.lolly.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen sizes and dp conversion. The methods without a context read the system display.
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative values: at
        // density 2.75, 10dp gives 27.5 + 0.5 = 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(int dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight() {
        return getDimen(Resources.getSystem(), "status_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return getDimen(context.getResources(), "status_bar_height");
    }

    public static int getNavigaationHei(Context context) {
        return getDimen(context.getResources(), "navigation_bar_height");
    }

    /**
     * A framework dimension by name, 0 when the platform has none.
     */
    private static int getDimen(Resources res, String name) {
        // getIdentifier returns 0 when the name isn't found, and the id > 0 test turns that into a
        // height of 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
