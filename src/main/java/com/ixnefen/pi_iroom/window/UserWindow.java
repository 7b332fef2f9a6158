/*
 * Immutable value for one layout place and, optionally, the user bound to it. Fields are
 * package-visible so the manager and helper read them directly, while other packages use the
 * getters. forUid copies the geometry and index under a new uid, which is how a layout entry
 * becomes a user's window without changing the entry itself.
 */
package com.ixnefen.pi_iroom.window;

/**
 * One place for a user's video inside the WindowContainer, in pixels; -1 for width or height fills
 * the container. Index 0 is the main window, a negative index a window of no size (not shown).
 * uid is the user the window is for, null for a free one.
 */
public class UserWindow {
    final int top;
    final int left;
    final int width;
    final int height;
    final int index;
    final String uid;

    public UserWindow(int top, int left, int width, int height, int index) {
        this(top, left, width, height, index, null);
    }

    public UserWindow(int top, int left, int width, int height, int index, String uid) {
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
        this.index = index;
        this.uid = uid;
    }

    /**
     * All fields are final, so binding a user always yields a new instance and never alters a
     * layout entry.
     */
    UserWindow forUid(String uid) {
        return new UserWindow(top, left, width, height, index, uid);
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "UserWindow{" + index + " " + uid + " " + left + "," + top + " " + width + "x" + height + "}";
    }
}
