/*
 * Stand-in for com.aspsine.swipetoloadlayout.SwipeTrigger, written for this project from its
 * callers (LollyFootView), not the library's code. A header or footer view implements it to hear
 * how far it is pulled and when its refresh or load-more ends.
 */
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    /** A drag or an automatic start is about to move this view into sight. */
    void onPrepare();

    /**
     * The view moved: y is how many pixels of it are shown, isComplete is true once it is fully
     * shown, automatic is true when the move was started from code rather than a drag.
     */
    void onMove(int y, boolean isComplete, boolean automatic);

    /** The finger was lifted. */
    void onRelease();

    /** The refresh or load-more was ended by the app. */
    void onComplete();

    /** The view is back out of sight. */
    void onReset();
}
