package com.mimelor.viewpagerindicator;

/**
 * Special adapter for pagers that use icons for their control.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
