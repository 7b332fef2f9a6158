/*
 * Shows the load-more footer: a progress bar and a text line built from view_multi_foot, switched
 * between a has-more and a no-more look by changeState. The SwipeTrigger and SwipeLoadMoreTrigger
 * callbacks are empty, so the footer's look changes only through changeState.
 */
package com.mimelor.lolly.views.multistateview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.mimelor.lolly.R;

/**
 * 上拉加载底栏布局
 */
public class LollyFootView extends LinearLayout implements SwipeTrigger, SwipeLoadMoreTrigger {
    private static final String TAG = "LollyFootView";
    /**
     * Any mode other than HASMORE is shown as no more data by changeState.
     */
    public static int HASMORE = 0;
    public static int NOMORE = 1;
    private TextView dataView;
    private ProgressBar mProgressBar;
    /**
     * Starts as HASMORE without touching the child views, so the first look comes from the
     * inflated layout, and a first changeState(HASMORE) returns before setting anything.
     */
    private int state = HASMORE;
    private View normalView;

    public LollyFootView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LollyFootView(Context context) {
        this(context, null);
    }

    public LollyFootView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Inflates into this LinearLayout, so the progress bar and text become its children and
        // the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.view_multi_foot,this);
        dataView = (TextView) findViewById(R.id.tv_pull);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_load);
        // Fills the parent's width and wraps its height.
        setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void changeState(int mode) {
        // Repeating the current mode skips the visibility and text updates.
        if (state == mode) {
            return;
        }
        state = mode;
        if (mode == HASMORE) {
            mProgressBar.setVisibility(VISIBLE);
            dataView.setText(R.string.pull_to_more);
        } else {
            mProgressBar.setVisibility(GONE);
            dataView.setText(R.string.no_more_data);
        }
    }
    public int getState() {
        return state;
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

    @Override
    public void onLoadMore() {

    }
}
