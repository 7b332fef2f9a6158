/*
 * Makes the fans entry in the current activity's window open the fans list screen when tapped.
 */
package com.mimelor.lolly.home.view;

import android.app.Activity;
import android.view.View;

import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.util.StartActivityUtil;

/**
 * 我的粉丝
 */

public class MineFansView {
    private static final String TAG = "MineFansView";

    protected EventSender eventSender;
    protected Activity activity;

    private View rootView;
    private View fansView;

    public MineFansView(Activity activity, EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;
        initView();
        initListener();
    }

    private void initView() {
        // The entry is looked up in the whole decor view, so the activity's content must already
        // be set before construction; otherwise fansView is null and initListener fails.
        rootView = activity.getWindow().getDecorView();
        fansView = rootView.findViewById(R.id.tv_fans);
    }

    private void initListener() {
        fansView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               StartActivityUtil.startFansActivity(activity);
            }
        });
    }
}
