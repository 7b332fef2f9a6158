/*
 * Acts as a nested-scrolling parent for its children: it accepts vertical scrolls, records the
 * accepted axes through NestedScrollingParentHelper, and passes every pre-scroll to the
 * NestedListener before the child scrolls.
 */
package com.mimelor.lolly.views;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent2;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that takes part in its children's vertical nested scrolling and hands each
 * pre-scroll to its listener, which may consume part of it.
 */
public class NSLinearLayout extends LinearLayout implements NestedScrollingParent2 {

    private final NestedScrollingParentHelper helper = new NestedScrollingParentHelper(this);
    private NestedListener nestedListener;

    public NSLinearLayout(Context context) {
        super(context);
    }

    public NSLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNestedListener(NestedListener nestedListener) {
        this.nestedListener = nestedListener;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // Horizontal-only scrolls are refused, so no further callbacks arrive for them and the
        // child scrolls alone.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        // The helper stores the axes that getNestedScrollAxes reports, and onStopNestedScroll
        // clears them.
        helper.onNestedScrollAccepted(child, target, axes, type);
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        helper.onStopNestedScroll(target, type);
    }

    /**
     * Left empty, so distance the child does not use is not taken up here.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        if (nestedListener != null) {
            // The listener claims distance by writing into consumed[0] and consumed[1]; with dy 30
            // and consumed[1] set to 10, the child scrolls the remaining 20. Without a listener
            // nothing is consumed.
            nestedListener.onNestedPreScroll(target, dx, dy, consumed, type);
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return helper.getNestedScrollAxes();
    }

    public interface NestedListener {
        void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type);
    }
}
