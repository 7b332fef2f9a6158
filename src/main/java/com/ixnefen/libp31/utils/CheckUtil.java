/*
 * Checks several references at once and reports instead of throwing: it returns false at the first
 * null argument and true otherwise, including when called with no arguments.
 */
package com.ixnefen.libp31.utils;

import android.support.annotation.Keep;

@Keep
public final class CheckUtil {
    private CheckUtil() {

    }

    public static boolean requireNonNull(Object... objs) {
        boolean ret = false;
        for (Object o : objs) {
            if (o == null) {
                return ret;
            }
        }
        ret = true;
        return ret;
    }
}
