/*
 * Reuses HeadView's centered spinner as the load-more trigger. onLoadMore does nothing, as do the
 * inherited callbacks, so the view only shows the spinner.
 */
package com.selledor.administrator.feinnorecyclerview.headfoot;

import android.content.Context;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;

/**
 * Default load-more footer: the same spinner as the header, below the list.
 */
public class FootView extends HeadView implements SwipeLoadMoreTrigger {

    public FootView(Context context) {
        super(context);
    }

    @Override
    public void onLoadMore() {
    }
}
