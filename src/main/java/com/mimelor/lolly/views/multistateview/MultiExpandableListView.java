/*
 * Multi-state view whose normal state is the multistate_expandlistview layout; the loading, empty,
 * error and no-network states come from LollyMultiBaseView.
 */
package com.mimelor.lolly.views.multistateview;

import android.content.Context;
import android.util.AttributeSet;

import com.mimelor.lolly.R;

/**
 * 支持多种状态显示的折叠ListView  view
 */

public class MultiExpandableListView  extends LollyMultiBaseView {

    public MultiExpandableListView(Context context) {
        this(context,null);
    }

    public MultiExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MultiExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from the base constructor, before this class's constructor body runs.
     */
    @Override
    protected int setNormalViewLayoutId() {
        return R.layout.multistate_expandlistview;
    }
}
