/*
 * Stand-in for com.aspsine.swipetoloadlayout.OnRefreshListener, written for this project from its
 * callers (CustomBaseUiView), not the library's code. SwipeToLoadLayout calls onRefresh when a
 * refresh starts.
 */
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
