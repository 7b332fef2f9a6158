/*
 * A CircleIndicator driven by explicit calls instead of a pager listener.
 */
package com.mimelor.lolly.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Dots for a pager that the caller drives page by page. A looping pager has a padding page at
 * each end (last item first, first item last); those two get no dot of their own.
 */
public class XCircleIndicator extends CircleIndicator {

    private boolean loop;

    public XCircleIndicator(Context context) {
        super(context);
    }

    public XCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param pageCount pages of the pager, padding pages included when loop is set
     */
    public void initData(int pageCount, int currentPage, boolean loop) {
        this.loop = loop;
        // Max keeps the count at 0 for a looping pager with fewer than two pages; requestLayout
        // follows because the count sets the measured width.
        count = loop ? Math.max(pageCount - 2, 0) : pageCount;
        requestLayout();
        setCurrentPage(currentPage);
    }

    /**
     * For a looping pager page 1 is the first dot, and padding page 0 the last.
     */
    public void setCurrentPage(int page) {
        if (count > 0) {
            // Looping with pageCount 5 (3 dots): page 1 gives dot 0, page 3 gives dot 2, and
            // padding page 4 gives (4 - 1 + 3) % 3 = 0. The count > 0 guard avoids a modulo by
            // zero.
            select(loop ? (page - 1 + count) % count : page);
        }
    }
}
