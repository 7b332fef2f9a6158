/*
 * Stand-in for com.aspsine.swipetoloadlayout.SwipeToLoadLayout, written for this project from its
 * callers (PullOrMoreBaseView, CustomBaseUiView, LollyBaseUiView), not the library's code.
 *
 * A FrameLayout holding up to three children: a header (id swipe_refresh_header), the target
 * (id swipe_target) and a footer (id swipe_load_more_footer). When those ids are not in the app's
 * resources, a child implementing SwipeLoadMoreTrigger is taken as the footer, another
 * SwipeTrigger child before the target as the header, and the first other child as the target.
 * The header sits just above the top edge and the footer just below the bottom edge; while
 * refreshing or loading more, all three are shifted so the header or footer shows.
 *
 * setRefreshing(true) / setLoadingMore(true) start that state and call the listener, if enabled;
 * setRefreshing(false) / setLoadingMore(false) end it and tell the trigger view (onComplete, then
 * onReset once it is hidden again). Dragging down when the target cannot scroll up pulls the
 * header; dragging up when the target cannot scroll down pulls the footer; releasing past the
 * view's height starts the state.
 */
package com.aspsine.swipetoloadlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING_MORE = 2;

    /** Finger movement is halved so the pull feels heavier than the finger. */
    private static final float DRAG_RATE = 0.5f;
    private static final long ANIMATION_MS = 200;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private int mState = STATE_NONE;

    private View mHeader;
    private View mTarget;
    private View mFooter;
    private int mHeaderId = -1;
    private int mTargetId = -1;
    private int mFooterId = -1;

    /** Vertical shift of the children: above 0 shows the header, below 0 shows the footer. */
    private int mOffset;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private float mDownY;
    /** 1 while pulling the header, -1 while pulling the footer, 0 when not dragging. */
    private int mDragDirection;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads nothing from attrs, unlike the library, whose constructor takes settings such as the
     * swipe style and the refresh and load-more flags from the layout's XML attributes.
     */
    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // Settings ---------------------------------------------------------------------------------

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    // States -----------------------------------------------------------------------------------

    /** true starts a refresh (ignored when disabled or busy); false ends a running refresh. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (mRefreshEnabled && mState == STATE_NONE) {
                startRefresh(true);
            }
        } else if (mState == STATE_REFRESHING) {
            finish();
        }
    }

    /** true starts a load-more (ignored when disabled or busy); false ends a running one. */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (mLoadMoreEnabled && mState == STATE_NONE) {
                startLoadMore(true);
            }
        } else if (mState == STATE_LOADING_MORE) {
            finish();
        }
    }

    private void startRefresh(boolean automatic) {
        findChildren();
        mState = STATE_REFRESHING;
        SwipeTrigger trigger = triggerOf(mHeader);
        int distance = heightOf(mHeader);
        if (automatic && trigger != null) {
            trigger.onPrepare();
            trigger.onMove(distance, true, true);
        }
        animateOffsetTo(distance, null);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    private void startLoadMore(boolean automatic) {
        findChildren();
        mState = STATE_LOADING_MORE;
        SwipeTrigger trigger = triggerOf(mFooter);
        int distance = heightOf(mFooter);
        if (automatic && trigger != null) {
            trigger.onPrepare();
            trigger.onMove(distance, true, true);
        }
        animateOffsetTo(-distance, null);
        if (mFooter instanceof SwipeLoadMoreTrigger) {
            ((SwipeLoadMoreTrigger) mFooter).onLoadMore();
        }
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    /** Ends the current state: onComplete now, onReset once the view is hidden again. */
    private void finish() {
        findChildren();
        final SwipeTrigger trigger = triggerOf(mState == STATE_REFRESHING ? mHeader : mFooter);
        mState = STATE_NONE;
        if (trigger != null) {
            trigger.onComplete();
        }
        animateOffsetTo(0, trigger == null ? null : new Runnable() {
            @Override
            public void run() {
                trigger.onReset();
            }
        });
    }

    // Children and layout ------------------------------------------------------------------------

    private int idNamed(String name) {
        try {
            return getResources().getIdentifier(name, "id", getContext().getPackageName());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Looks the three ids up by name in the app's resources and falls back to picking children by
     * type, unlike the library, which finds them with findViewById on its own ids and throws when
     * the layout has more than three children.
     */
    private void findChildren() {
        if (mTargetId == -1) {
            mHeaderId = idNamed("swipe_refresh_header");
            mTargetId = idNamed("swipe_target");
            mFooterId = idNamed("swipe_load_more_footer");
        }
        mHeader = null;
        mTarget = null;
        mFooter = null;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int id = child.getId();
            if (id != View.NO_ID && id != 0) {
                if (id == mHeaderId) {
                    mHeader = child;
                } else if (id == mTargetId) {
                    mTarget = child;
                } else if (id == mFooterId) {
                    mFooter = child;
                }
            }
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == mHeader || child == mTarget || child == mFooter) {
                continue;
            }
            if (mFooter == null && child instanceof SwipeLoadMoreTrigger) {
                mFooter = child;
            } else if (mHeader == null && mTarget == null && child instanceof SwipeTrigger) {
                mHeader = child;
            } else if (mTarget == null) {
                mTarget = child;
            }
        }
    }

    private static SwipeTrigger triggerOf(View view) {
        return view instanceof SwipeTrigger ? (SwipeTrigger) view : null;
    }

    private static int heightOf(View view) {
        return view == null || view.getVisibility() == GONE ? 0 : view.getMeasuredHeight();
    }

    /** Where the children rest for the current state when nothing is moving them. */
    private int restingOffset() {
        if (mState == STATE_REFRESHING) {
            return heightOf(mHeader);
        } else if (mState == STATE_LOADING_MORE) {
            return -heightOf(mFooter);
        }
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        findChildren();
        if (mDragDirection == 0 && (mAnimator == null || !mAnimator.isRunning())) {
            mOffset = restingOffset();
        }
        int height = bottom - top;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int marginLeft = 0;
            int marginTop = 0;
            int marginBottom = 0;
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams mlp = (MarginLayoutParams) lp;
                marginLeft = mlp.leftMargin;
                marginTop = mlp.topMargin;
                marginBottom = mlp.bottomMargin;
            }
            int childLeft = getPaddingLeft() + marginLeft;
            int childTop;
            if (child == mHeader) {
                childTop = getPaddingTop() + mOffset - h - marginBottom;
            } else if (child == mFooter) {
                childTop = height - getPaddingBottom() + mOffset + marginTop;
            } else {
                childTop = getPaddingTop() + marginTop + mOffset;
            }
            child.layout(childLeft, childTop, childLeft + w, childTop + h);
        }
    }

    private void setOffset(int offset) {
        int delta = offset - mOffset;
        if (delta == 0) {
            return;
        }
        mOffset = offset;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
    }

    private void animateOffsetTo(int offset, final Runnable onEnd) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (offset == mOffset || getHeight() == 0) {
            setOffset(offset);
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(mOffset, offset);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animator) {
                    mAnimator = null;
                }
                if (!mCancelled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    // Scroll checks (subclasses override them for their own target) -----------------------------

    /** True when the target can still scroll towards its top, so a down drag is not a pull. */
    protected boolean canChildScrollUp() {
        return mTarget != null && mTarget.canScrollVertically(-1);
    }

    /** True when the target can still scroll towards its bottom, so an up drag is not a pull. */
    protected boolean canChildScrollDown() {
        return mTarget != null && mTarget.canScrollVertically(1);
    }

    // Touch ------------------------------------------------------------------------------------

    /** Starts a drag if the finger moved far enough in a direction that can pull; true if so. */
    private boolean tryStartDrag(float y) {
        if (!isEnabled() || mState != STATE_NONE || mDragDirection != 0) {
            return mDragDirection != 0;
        }
        float dy = y - mDownY;
        findChildren();
        if (dy > mTouchSlop && mRefreshEnabled && mHeader != null && !canChildScrollUp()) {
            mDragDirection = 1;
        } else if (dy < -mTouchSlop && mLoadMoreEnabled && mFooter != null
                && !canChildScrollDown()) {
            mDragDirection = -1;
        } else {
            return false;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        SwipeTrigger trigger = triggerOf(mDragDirection > 0 ? mHeader : mFooter);
        if (trigger != null) {
            trigger.onPrepare();
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tryStartDrag(ev.getY())) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!tryStartDrag(ev.getY())) {
                    return true;
                }
                int offset = (int) ((ev.getY() - mDownY) * DRAG_RATE);
                View pulled = mDragDirection > 0 ? mHeader : mFooter;
                offset = mDragDirection > 0 ? Math.max(0, offset) : Math.min(0, offset);
                setOffset(offset);
                SwipeTrigger trigger = triggerOf(pulled);
                if (trigger != null) {
                    int shown = Math.abs(offset);
                    trigger.onMove(shown, shown >= heightOf(pulled), false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragDirection != 0) {
                    endDrag();
                }
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        int direction = mDragDirection;
        mDragDirection = 0;
        View pulled = direction > 0 ? mHeader : mFooter;
        final SwipeTrigger trigger = triggerOf(pulled);
        if (trigger != null) {
            trigger.onRelease();
        }
        int distance = heightOf(pulled);
        if (distance > 0 && Math.abs(mOffset) >= distance) {
            if (direction > 0) {
                startRefresh(false);
            } else {
                startLoadMore(false);
            }
        } else {
            animateOffsetTo(0, trigger == null ? null : new Runnable() {
                @Override
                public void run() {
                    trigger.onReset();
                }
            });
        }
    }
}
