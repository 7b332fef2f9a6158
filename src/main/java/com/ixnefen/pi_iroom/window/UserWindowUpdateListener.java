/*
 * Callbacks from UserWindowManager, each made after the change is stored and outside the manager's
 * lock.
 */
package com.ixnefen.pi_iroom.window;

/**
 * Told when a user gets a window, loses it, or moves from one window to another.
 */
public interface UserWindowUpdateListener {
    void onWindowAdded(UserWindow window);

    void onWindowRemoved(UserWindow window);

    void onWindowMoved(UserWindow from, UserWindow to);
}
