/*
 * Hosts the big-photo preview and edit screen as a thin shell. It sets the layout, then builds two
 * presenters and a UserInfoService that share mEventSender, and registers all three as event
 * handlers so that requests and their result events pass between them. The Intent extras named
 * here are read by the presenters, not by this class.
 */
package com.mimelor.lolly.checkoreditpic.activity;

import android.os.Bundle;

import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.checkoreditpic.presenter.PhotoViewControlPresenter;
import com.mimelor.lolly.checkoreditpic.presenter.ShowPhotoPresenter;
import com.mimelor.lolly.userpage.service.UserInfoService;

public class PreviewAndEditActivity extends BaseEventActivity {

	/**
	 * EXTRA_KEY_POSITION - 当前选中的大图的位置
	 */
	public static final String EXTRA_KEY_POSITION = "position";

	/**
	 * EXTRA_KEY_IDS - 所有大图的id - ArrayList<Integer>
	 */
	public static final String EXTRA_KEY_IDS = "ids";

	/**
	 * EXTRA_KEY_PHOTO - 所点击的大图。
	 */
	public static final String EXTRA_KEY_PHOTO = "photo";

	/**
	 * EXTRA_KEY_IS_HEAD_VIEW - 当前大图是否为头图
	 */
	public static final String EXTRA_KEY_IS_HEAD_VIEW = "isHeadView";

	/**
	 * mode - 当前大图是登陆用户的大图还是主播的大图
	 */
	public static final String EXTRA_KEY_MODE = "mode";

	/**
	 * local_res - 当前大图是本地图片
	 */
	public static final String EXTRA_KEY_LOCAL_RES = "local_res";

	/**
	 * 是否是自己的页面
	 */
	public static final String EXTRA_KEY_IS_SELF = "isSelf";

	private ShowPhotoPresenter mShowPhotoPresenter;
	private PhotoViewControlPresenter mPhotoViewControlPresenter;
	private UserInfoService mUserInfoService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previewandedit);
		init();
	}

	private void init() {
		mShowPhotoPresenter = new ShowPhotoPresenter(this, mEventSender);
		mPhotoViewControlPresenter = new PhotoViewControlPresenter(this,
				mEventSender);
		mUserInfoService = new UserInfoService(
				0, mEventSender);
		// PhotoViewControlPresenter reacts to delete and head results only through handleEvent, so
		// it has to be among the handlers registered here.
		registEventHandle(mShowPhotoPresenter, mPhotoViewControlPresenter, mUserInfoService);
    }
    
    @Override
	protected void onDestroy() {
		// The service's onDestory is called before the base class teardown runs.
		mUserInfoService.onDestory();
		super.onDestroy();
    }
}
