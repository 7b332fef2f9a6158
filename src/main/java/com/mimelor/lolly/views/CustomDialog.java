/*
 * A themed Dialog that can be placed and sized exactly.
 */
package com.mimelor.lolly.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Places the window at x, y from the top left with the given size.
     */
    public void setProperty(int x, int y, int width, int height) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Top-left gravity makes x and y offsets from the left and top edges instead of from the
        // centre.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = x;
        params.y = y;
        params.width = width;
        // Width and height take pixels or the LayoutParams MATCH_PARENT or WRAP_CONTENT constants.
        params.height = height;
        window.setAttributes(params);
    }
}
