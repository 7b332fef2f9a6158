/*
 * A screen for editing the logged-in user's profile. It wires an edit presenter and a user-info
 * service for the login user's id onto one event sender. Permission callbacks open the camera or
 * the local photo picker. Activity results, back presses and destruction are handed to the
 * presenter.
 */
package com.mimelor.lolly.userpage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.userpage.presenter.UserInfoEditPresenter;
import com.mimelor.lolly.userpage.service.UserInfoService;
import com.mimelor.lolly.util.IntegerUtil;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.util.UploadPhotoUtil;

public class UserInfoEditActivity extends BaseEventActivity {
    public static final String EXTRA_KEY_PHOTO_LIST = "photo_list";
    UserInfoEditPresenter mEditPresenter;
    UserInfoService mUserInfoService;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
        setTopPadding(R.id.rl_toolbar);
        mEditPresenter = new UserInfoEditPresenter(this, mEventSender);
        // Needs a logged-in user, since getLoginUser() is dereferenced; the id goes through
        // IntegerUtil.format before the service gets it.
        mUserInfoService = new UserInfoService(IntegerUtil.format(AccountSdk.getInstance().getLoginUser().getUserId()), mEventSender);
        registEventHandle(mEditPresenter, mUserInfoService);
    }

    @Override
    public void doProfilePermission() {
        StartActivityUtil.startTakePhotoActivity(this);
    }

    @Override
    public void doWriteStorage() {
        UploadPhotoUtil.chooseLocalPhoto(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is torn down only after the base class has finished its own onDestroy.
        mEditPresenter.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, so getChooseCountry must pick out
        // the results that concern it.
        mEditPresenter.getChooseCountry(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so the screen closes only if the presenter's back()
        // closes it.
        mEditPresenter.back();
    }
}
