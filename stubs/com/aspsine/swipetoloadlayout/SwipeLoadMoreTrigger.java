/*
 * Stand-in for com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger, written for this project from
 * its callers (LollyFootView), not the library's code. A footer view implements it to hear that a
 * load-more has started.
 */
package com.aspsine.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
