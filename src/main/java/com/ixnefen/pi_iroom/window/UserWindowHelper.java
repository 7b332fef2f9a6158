/*
 * Static helpers that keep a WindowContainer's child views in step with its UserWindowManager.
 * Each window view carries a UserWindow in its tag. relayout refreshes that tag from the manager
 * by uid, sizes and positions the view from it, and raises non-main views above the main one.
 * removeWindows drops views whose uid no longer holds a window. switchMainWindow and updateWindow
 * only decide whether a user may move; the manager's moveTo makes the move and calls relayout.
 * Views without a UserWindow tag are never touched.
 */
package com.ixnefen.pi_iroom.window;

import android.view.View;
import android.widget.FrameLayout;

import com.ixnefen.libp31.Transcoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Places the views of a WindowContainer at their users' windows. The local user's view is the
 * transcoder's preview, so without a transcoder the local user has nothing to place.
 */
public final class UserWindowHelper {

    private UserWindowHelper() {
    }

    /** Gives every window view of the container the container's click listener. */
    public static void bindContainer(WindowContainer container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getTag() instanceof UserWindow) {
                child.setOnClickListener(container.clickListener);
            }
        }
    }

    /** Lays every window view out at its user's current window, the main one beneath the others. */
    public static void relayout(WindowContainer container) {
        if (container == null) {
            return;
        }
        List<View> above = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (!(child.getTag() instanceof UserWindow)) {
                continue;
            }
            // The lookup is by uid because the tag may be stale after a move. The fresh window is
            // written back so later passes and removeWindows see current data.
            UserWindow window = container.manager.findWindow(((UserWindow) child.getTag()).uid);
            if (window == null) {
                continue;
            }
            child.setTag(window);
            // A width or height of -1 equals MATCH_PARENT, which is how a window fills the
            // container.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(window.width, window.height);
            lp.topMargin = window.top;
            lp.leftMargin = window.left;
            child.setLayoutParams(lp);
            if (window.index != 0) {
                above.add(child);
            }
        }
        // Raised only after the loop, since bringToFront reorders children and would disturb the
        // index-based scan. The main view stays beneath because every other view moves above it.
        for (View view : above) {
            view.bringToFront();
        }
        // Sets the click listener again on every window view after the reordering.
        bindContainer(container);
    }

    /** Removes the window views left behind by users who no longer hold a window. */
    public static void removeWindows(WindowContainer container) {
        if (container == null) {
            return;
        }
        // Walks backwards so removeViewAt does not shift children that are still to be checked.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            Object tag = container.getChildAt(i).getTag();
            if (tag instanceof UserWindow && container.manager.findWindow(((UserWindow) tag).uid) == null) {
                container.removeViewAt(i);
            }
        }
    }

    /** Puts the user in the main window; the user who had it takes the user's old place. */
    public static void switchMainWindow(UserWindowManager manager, WindowContainer container,
                                        String localUid, Transcoder transcoder, String uid) {
        if (placeable(localUid, transcoder, uid)) {
            manager.moveTo(uid, 0);
        }
    }

    /** Moves the user to the first free window of the layout when that one comes before its own. */
    public static void updateWindow(UserWindowManager manager, WindowContainer container,
                                    String localUid, Transcoder transcoder, String uid) {
        if (!placeable(localUid, transcoder, uid)) {
            return;
        }
        UserWindow window = manager.findWindow(uid);
        UserWindow slot = manager.freeSlot(uid);
        // Moves the user if it is a spare (negative index) or a free slot with a lower index
        // exists. For example, a user at 3 with slot 1 free moves to 1, while a user at 1 with
        // slot 3 free stays.
        if (window != null && slot != null && (window.index < 0 || slot.index < window.index)) {
            manager.moveTo(uid, slot.index);
        }
    }

    private static boolean placeable(String localUid, Transcoder transcoder, String uid) {
        // A null uid is never placed. The local user is placed only when a transcoder exists,
        // since its view is the transcoder's preview, and any other user always is.
        return uid != null && (transcoder != null || !uid.equals(localUid));
    }
}
