/*
 * A FrameLayout whose manager and click listener are package-visible, so UserWindowHelper can look
 * up each child's current window and bind clicks.
 */
package com.ixnefen.pi_iroom.window;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the video views of a room; each view's tag is its user's UserWindow, which places it.
 */
public class WindowContainer extends FrameLayout {
    final UserWindowManager manager;
    final OnClickListener clickListener;

    public WindowContainer(Context context, UserWindowManager manager, OnClickListener clickListener) {
        super(context);
        this.manager = manager;
        this.clickListener = clickListener;
    }
}
