/*
 * A FrameLayout holding one centered ProgressBar, used as the swipe trigger view. Every trigger
 * callback is empty, so the spinner keeps spinning whatever the pull state.
 */
package com.selledor.administrator.feinnorecyclerview.headfoot;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.aspsine.swipetoloadlayout.SwipeTrigger;

/**
 * Default pull-to-refresh header: a spinner, shown while the layout pulls it into sight.
 */
public class HeadView extends FrameLayout implements SwipeTrigger {

    public HeadView(Context context) {
        super(context);
        // The spinner keeps its own size and stays centered in whatever height the header is
        // given.
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Full width, and as tall as its content, so the header is as tall as the spinner.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onReset() {
    }
}
