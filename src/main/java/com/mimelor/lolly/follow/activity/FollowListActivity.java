/*
 * Shows the follow list screen and gives its presenter and its service the activity's
 * mEventSender. Both are registered as event handlers, so they exchange events through that sender
 * rather than calling each other. The service is shut down before the base class teardown runs.
 */
package com.mimelor.lolly.follow.activity;

import android.os.Bundle;

import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.follow.presenter.FollowListPresenter;
import com.mimelor.lolly.follow.service.FollowService;

public class FollowListActivity extends BaseEventActivity {

    private FollowListPresenter mFollowListPresenter;
    private FollowService mFollowListService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followlist);
        setTopPadding(R.id.rl_toolbar);

        mFollowListPresenter = new FollowListPresenter(this, mEventSender);
        mFollowListService = new FollowService(mEventSender);

        registEventHandle(mFollowListPresenter, mFollowListService);
    }

    @Override
    protected void onDestroy() {
        mFollowListService.onDestory();
        super.onDestroy();
    }

}
