/*
 * Swipe-to-load container whose header and footer are HeadView and FootView and whose body is
 * inflated from the content_layout XML attribute. setSupprotPullOrMore turns refresh and load-more
 * on or off and routes those gestures to a PullOrMoreListener. The listener is read when each
 * gesture fires, so it can be set before or after setSupprotPullOrMore.
 */
package com.selledor.administrator.feinnorecyclerview.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.selledor.administrator.feinnorecyclerview.R;
import com.selledor.administrator.feinnorecyclerview.headfoot.FootView;
import com.selledor.administrator.feinnorecyclerview.headfoot.HeadView;

/**
 *
 * 继承自 PullOrMoreBaseView
 *
 * 设置顶部 底部的View以及控制是否刷新和加载更多
 *
 */

public class CustomBaseUiView  extends PullOrMoreBaseView{
    //init filed*****************************************************************************

    //获取中间view的id
    private int content_layout;
    //刷新和加载的接口
    protected PullOrMoreListener mPullOrMoreListener;

    //init method*****************************************************************************

    public CustomBaseUiView(Context context) {
       // Delegates to the two-argument constructor with null attributes, which then delegates to
       // the three-argument form.
       this(context,null);
    }

    public CustomBaseUiView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomBaseUiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //获取设置的bodyview*****************************************************************************
    @Override
    protected void initContentView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // Read before super.initContentView, which calls createBodyView and needs content_layout.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomBaseUiView);
        // 0 means no layout was given; createBodyView then returns null and no body view is added.
        content_layout = ta.getResourceId(R.styleable.CustomBaseUiView_content_layout,0);
        // A TypedArray must be recycled once its values have been read.
        ta.recycle();
        super.initContentView(context, attrs, defStyleAttr);
    }

    @Override
    protected View createHeadView()
    {
        return new HeadView(getContext());
    }

    @Override
    protected View createFootView()
    {
        return new FootView(getContext());
    }

    @Override
    protected View createBodyView()
    {
        if (content_layout != 0)
        {
            // Inflated without attaching, so initContentView can set the swipe_target id before
            // adding it.
            return LayoutInflater.from(getContext()).inflate(content_layout, this, false);
        }
        // With no body view, the layout has no child carrying the swipe_target id.
        return null;
    }

    public View getBodyView()
    {
        // Null when no content_layout attribute was set.
        return bodyView;
    }

    //设置是否支持刷新加载更多*****************************************************************************

    public void setSupprotPullOrMore(boolean hasPull,boolean hasMore)
    {
        Log.e("wqq","初始化啦一次调用hasPull："+hasPull+",hasMore:"+hasMore);
        // The enabled flags are applied on every call, but the listeners below are installed only
        // for sides that are true.
        setRefreshEnabled(hasPull);
        setLoadMoreEnabled(hasMore);
        if (hasPull) {
            setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The listener may not be set yet; in that case the gesture does nothing here.
                    if (mPullOrMoreListener != null) {
                        mPullOrMoreListener.firstPage();
                    }
                }
            });
        }
        if (hasMore) {
            setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (mPullOrMoreListener != null) {
                        // Asks the listener for the following page when the load-more gesture
                        // fires.
                        mPullOrMoreListener.nextPage();
                    }
                }
            });
        }
    }
    //加载和刷新的接口*****************************************************************************

    public void setPullOrMoreListener(PullOrMoreListener mPullOrMoreListener) {
        // Replaces any earlier listener, and the next gesture uses it.
        this.mPullOrMoreListener = mPullOrMoreListener;
    }



    /**
     * Empty; calling it has no effect.
     */
    public void cancelState()
    {
    }
}
