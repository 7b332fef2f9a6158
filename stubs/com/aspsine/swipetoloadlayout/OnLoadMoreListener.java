/*
 * Stand-in for com.aspsine.swipetoloadlayout.OnLoadMoreListener, written for this project from its
 * callers (CustomBaseUiView, LollyBaseUiView), not the library's code. SwipeToLoadLayout calls
 * onLoadMore when a load-more starts.
 */
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
