/*
 * Returns the result of Toast.makeText without showing it; the caller must still call show().
 */
package com.mimelor.lolly.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastCompat {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
