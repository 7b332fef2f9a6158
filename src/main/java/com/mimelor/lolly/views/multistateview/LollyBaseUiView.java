/*
 * Wraps a scrolling body view in a SwipeRefreshLayout for pull-to-refresh and uses the parent's
 * load-more support with a LollyFootView as the footer. The constructor looks up the refresh
 * layout and the body view, then turns both gestures off. Callers enable them through
 * setSupprotPullOrMore, whose listeners forward to the inherited mPullOrMoreListener: firstPage
 * for a pull and nextPage for load-more. cancelState stops both spinners, and the two
 * canChildScroll overrides report whether the body can still scroll up or down.
 */
package com.mimelor.lolly.views.multistateview;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.mimelor.lolly.R;
import com.selledor.administrator.feinnorecyclerview.base.CustomBaseUiView;

/**
 * 实现下拉刷新和上拉加载的基类
 */

public class LollyBaseUiView extends CustomBaseUiView {
    private static final String TAG = "LollyBaseUiView";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LollyFootView footView;
    private View mTargetView;

    public LollyBaseUiView(Context context) {
        this(context, null);
    }

    public LollyBaseUiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LollyBaseUiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both lookups rely on the superclass constructor having already added views with these
        // ids; setSupprotPullOrMore below dereferences mSwipeRefreshLayout at once, so a missing
        // swipe_target fails during construction.
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_target);
        mTargetView = findViewById(R.id.recycler_view);
        setSupprotPullOrMore(false, false);
    }

    @Override
    public View getBodyView() {
        return mTargetView;
    }

    @Override
    protected View createFootView() {
        // Kept so adjustFootView and getFootViewState can reach it; those two dereference footView
        // and so need createFootView to have run first.
        footView = new LollyFootView(getContext());
        return footView;
    }

    @Override
    protected View createHeadView() {
        return null;
    }

    @Override
    public void setSupprotPullOrMore(boolean hasPull, boolean hasMore) {
        // The parent's own refresh stays off in every case; pulling is handled only by the
        // SwipeRefreshLayout, enabled or disabled by hasPull. Passing false disables a gesture but
        // does not remove a listener set by an earlier call.
        setRefreshEnabled(false);
        setLoadMoreEnabled(hasMore);
        mSwipeRefreshLayout.setEnabled(hasPull);
        if (hasPull) {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorLoading);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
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
                        mPullOrMoreListener.nextPage();
                    }
                }
            });
        }
    }

    /**
     * 取消显示状态
     */
    @Override
    public void cancelState() {
        super.cancelState();
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        setLoadingMore(false);
    }

    public void adjustFootView(int mode) {
        footView.changeState(mode);
    }

    public int getFootViewState() {
        return footView.getState();
    }

    /**
     * 实现多种view的下拉刷新功能
     */
    @Override
    protected boolean canChildScrollUp() {
        // Direction -1 asks whether the body can scroll towards its top; from API 14
        // View.canScrollVertically answers directly for any view.
        if (Build.VERSION.SDK_INT >= 14) {
            return mTargetView.canScrollVertically(-1);
        }
        // Before API 14 a list counts as scrolled when its first visible item is past position 0
        // or the first child's top sits above the top padding, e.g. a top of -20 with padding 0
        // gives true; an empty list gives false.
        if (mTargetView instanceof AbsListView) {
            final AbsListView absListView = (AbsListView) mTargetView;
            return absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0
                    || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
        } else {
            return ViewCompat.canScrollVertically(mTargetView, -1)
                    || mTargetView.getScrollY() > 0;
        }
    }

    /**
     * 实现 recyclerView等可以上滑到底功能
     */
    @Override
    protected boolean canChildScrollDown() {
        // Direction 1 asks whether the body can scroll towards its bottom, answered directly from
        // API 14.
        if (Build.VERSION.SDK_INT >= 14) {
            return mTargetView.canScrollVertically(1);
        }
        if (mTargetView instanceof AbsListView) {
            final AbsListView absListView = (AbsListView) mTargetView;
            return absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0
                    || absListView.getChildAt(0).getTop() > absListView.getPaddingTop());
        } else {
            return ViewCompat.canScrollVertically(mTargetView, +1) || mTargetView.getScrollY() > 0;
        }
    }
}
