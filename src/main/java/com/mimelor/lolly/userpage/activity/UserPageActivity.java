/*
 * A profile page for the user id given in the "uid" intent extra. A presenter, a user-info service
 * and a follow service are registered together on this activity's event sender. Destruction and
 * activity results are passed to the presenter.
 */
package com.mimelor.lolly.userpage.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.follow.service.FollowService;
import com.mimelor.lolly.userpage.presenter.UserPagePresenter;
import com.mimelor.lolly.userpage.service.UserInfoService;

public class UserPageActivity extends BaseEventActivity {
    public static final String EXTRA_KEY_UID = "uid";
    private UserPagePresenter mUserPagePresenter;
    private UserInfoService mUserInfoService;
    private FollowService mFollowService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_page);
        // A missing extra yields uid 0, which both the presenter and the service then receive
        // unchanged.
        int uid = getIntent().getIntExtra(EXTRA_KEY_UID, 0);
        mUserPagePresenter = new UserPagePresenter(this, mEventSender, uid);
        mUserInfoService = new UserInfoService(uid, mEventSender);
        mFollowService = new FollowService(mEventSender);
        registEventHandle(mUserPagePresenter, mUserInfoService, mFollowService);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUserPagePresenter.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All results are forwarded unfiltered, so the presenter must check requestCode and
        // resultCode itself.
        mUserPagePresenter.onActivityResult(requestCode, resultCode, data);
    }
}
