/*
 * Makes the follow entry in the current activity's window open the follow list screen when tapped.
 */
package com.mimelor.lolly.home.view;

import android.app.Activity;
import android.view.View;

import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.util.StartActivityUtil;

/**
 * 我的关注
 */

public class MineFollowView {
    private static final String TAG = "MineFollowView";

    protected EventSender eventSender;
    protected Activity activity;

    private View rootView;
    private View followView;

    public MineFollowView(Activity activity, EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;
        initView();
        initListener();
    }

    private void initView() {
        rootView = activity.getWindow().getDecorView();
        // The activity's content must be set before construction; if the id is not found,
        // followView is null and setting the listener fails.
        followView = rootView.findViewById(R.id.tv_follow);
    }

    private void initListener() {
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               StartActivityUtil.startFollowListActivity(activity);
            }
        });
    }
}
