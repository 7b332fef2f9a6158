/*
 * Builds the fan-list screen. It inflates the layout, pads below the toolbar, and creates a
 * FansService and a FansListPresenter that share the activity's mEventSender. Each is passed to
 * registEventHandle.
 */
package com.mimelor.lolly.home.activity;

import android.os.Bundle;

import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.home.presenter.FansListPresenter;
import com.mimelor.lolly.home.service.FansService;

/**
 * 粉丝列表
 */

public class FansListActivity extends BaseEventActivity {

    private FansListPresenter mFansListPresenter;
    private FansService mFansService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fanslist);
        setTopPadding(R.id.rl_toolbar);
        init();
    }

    private void init() {
        // The service is created and registered before the presenter.
        mFansService = new FansService(mEventSender);
        registEventHandle(mFansService);

        mFansListPresenter = new FansListPresenter(this,mEventSender);
        registEventHandle(mFansListPresenter);
    }

    @Override
    protected void onDestroy() {
        // Only the service gets an explicit onDestory call. It runs before the base class's
        // onDestroy.
        mFansService.onDestory();
        super.onDestroy();
    }
}
