/*
 * Builds the user-search screen. It inflates its layout, pads below the toolbar, and wires a top
 * presenter, a list presenter and a SearchUserService to the activity's mEventSender. The service
 * is torn down before the base onDestroy runs.
 */
package com.mimelor.lolly.home.activity;

import android.os.Bundle;

import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.home.presenter.SearchUserListPresenter;
import com.mimelor.lolly.home.presenter.SearchUserTopPresenter;
import com.mimelor.lolly.home.service.SearchUserService;

/**
 * 搜索用户列表
 */

public class SearchUserActivity extends BaseEventActivity {

    private SearchUserTopPresenter mSearchUserTopPresenter;
    private SearchUserListPresenter mSearchUserListPresenter;
    private SearchUserService mSearchUserService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchuser);
        setTopPadding(R.id.rl_toolbar);
        init();
    }

    private void init() {
        mSearchUserTopPresenter = new SearchUserTopPresenter(this,mEventSender);
        mSearchUserListPresenter = new SearchUserListPresenter(this,mEventSender);
        mSearchUserService = new SearchUserService(mEventSender);

        // All three handlers are registered in one call, in this order: top presenter, service,
        // list presenter. Construction order differs, so registration order is set only by this
        // argument list.
        registEventHandle(mSearchUserTopPresenter,mSearchUserService,mSearchUserListPresenter);
    }

    @Override
    protected void onDestroy() {
        // Only the service has a teardown step here. Neither presenter is given one.
        mSearchUserService.onDestory();
        super.onDestroy();
    }
}
