/*
 * Keeps a row of ImageViews in step with a ViewPager. The view registers itself as the pager's
 * page listener, marks the matching icon selected on each page change, and forwards every callback
 * to an optional outside listener. setViewPager must be called before setCurrentItem or
 * notifyDataSetChanged, since both read the bound pager. The adapter must implement
 * IconPagerAdapter, because icons are read from it through a cast.
 */
package com.mimelor.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of icons, one per page, from the pager's IconPagerAdapter; the icon of the current page
 * is selected (its drawable may be a selector on state_selected).
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator {

    private ViewPager mViewPager;
    /**
     * Receives every pager callback; for page selection it is called after the icons have been
     * updated.
     */
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Kept across rebuilds so notifyDataSetChanged can restore the selection.
     */
    private int mSelectedIndex;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Also calls the pager's setCurrentItem with the position it already shows.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * The pager must have its adapter already; binding the same pager again does nothing.
     */
    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again would register this listener twice.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detaches from the previous pager so it stops driving this indicator.
            mViewPager.removeOnPageChangeListener(this);
        }
        // notifyDataSetChanged below reads the adapter, so it must already be set.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // The initial position overrides the selection restored by notifyDataSetChanged.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // There is no bounds check here: for an item past the last icon, the loop below selects no
        // icon.
        mSelectedIndex = item;
        mViewPager.setCurrentItem(item);
        for (int i = 0; i < getChildCount(); i++) {
            // When item is in range exactly one icon is selected and the others are cleared.
            getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the icons from the adapter and keeps the selection within the new page count.
     */
    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        // Throws ClassCastException if the adapter is not an IconPagerAdapter.
        IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            addView(icon);
        }
        if (mSelectedIndex >= count) {
            // Examples: a selection of 5 with a new count of 3 becomes 2; a count of 0 gives 0.
            mSelectedIndex = Math.max(0, count - 1);
        }
        // Applies the selection to the new icons and to the pager.
        setCurrentItem(mSelectedIndex);
        requestLayout();
    }
}
