/*
 * Settings screen that creates a SettingService and a SettingPresenter on the activity's event
 * sender and registers both as event handlers. The service's settings are initialised only when
 * doWriteStorage is called, and the service is released in onDestroy before the base class tears
 * down.
 */
package com.mimelor.lolly.setting.activity;

import android.os.Bundle;

import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.setting.presenter.SettingPresenter;
import com.mimelor.lolly.setting.service.SettingService;

/**
 * 设置页面
 */

public class SettingActivity extends BaseEventActivity {

	private SettingService mSettingService;
	private SettingPresenter mSettingPresenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTopPadding(R.id.rl_toolbar);
		init();
	}

	private void init() {
		// The presenter's constructor sends EVENT_SETTING_INIT at once, so any handler for that
		// event must be registered before the presenter is built.
		mSettingService = new SettingService(mEventSender, this);
		registEventHandle(mSettingService);

		mSettingPresenter = new SettingPresenter(this, mEventSender);
		registEventHandle(mSettingPresenter);

	}

	@Override
	public void doWriteStorage() {
		super.doWriteStorage();
		mSettingService.initSetting();
	}

	@Override
	protected void onDestroy() {
		// The service is released before super.onDestroy so the base teardown runs last.
		mSettingService.onDestory();
		super.onDestroy();
	}

}
