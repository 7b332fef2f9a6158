/*
 * Abstract SwipeToLoadLayout that, during construction, asks subclasses for a header, a body and a
 * footer view. Each non-null view gets the id SwipeToLoadLayout looks for and is added in header,
 * body, footer order. A subclass that returns null omits that part.
 */
package com.selledor.administrator.feinnorecyclerview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.selledor.administrator.feinnorecyclerview.R;

/**
 * 用于设置顶部 底部的View
 */
public abstract class PullOrMoreBaseView extends SwipeToLoadLayout {

    //设置放入的view*****************************************************************************
    protected View headView;
    protected View footView;
    protected View bodyView;

    /**
     * Returning null leaves out the header entirely.
     */
    protected abstract View createHeadView();

    protected abstract View createFootView();

    /**
     * The returned view becomes the swipe target; null leaves none.
     */
    protected abstract View createBodyView();

    //对应轮子必须实现的构造函数*****************************************************************************

    public PullOrMoreBaseView(Context context) {
        this(context, null);
    }

    public PullOrMoreBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullOrMoreBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs inside the super constructor chain, so subclass fields with initializers are not
        // yet set when the create*View methods run.
        initContentView(context, attrs, defStyleAttr);
    }

    //获取设置的view和对应的view*****************************************************************************

    protected void initContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        headView = createHeadView();
        if (headView != null) {
            // The header, target and footer ids are the ones SwipeToLoadLayout uses to locate its
            // parts.
            headView.setId(R.id.swipe_refresh_header);
            this.addView(headView);
        }
        bodyView = createBodyView();
        if (bodyView != null) {
            bodyView.setId(R.id.swipe_target);
            // The body is added between the header and the footer, so child order is header, body,
            // footer.
            this.addView(bodyView);
        }
        footView = createFootView();
        if (footView != null) {
            footView.setId(R.id.swipe_load_more_footer);
            this.addView(footView);
        }
    }

}
