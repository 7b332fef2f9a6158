/*
 * Wires the channel-list screen. A load service and a list presenter share the activity's event
 * sender and are registered together as handlers, so they talk only through events. onDestroy
 * tells the service to stop.
 */
package com.mimelor.lolly.pay.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.pay.presenter.RechangeTypeListPresenter;
import com.mimelor.lolly.pay.service.RechangeTypeLoadService;

/**
 * 充值渠道列表；选中渠道后进入该渠道的充值项页面
 */
public class RechangeTypeActivity extends BaseEventActivity {

    private RechangeTypeLoadService mRechangeTypeLoadService;
    private RechangeTypeListPresenter mRechangeTypeListPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechange_type);
        // Events are posted, so the service registered below still gets the presenter's first 2900.
        mRechangeTypeLoadService = new RechangeTypeLoadService(mEventSender, this);
        mRechangeTypeListPresenter = new RechangeTypeListPresenter(this, mEventSender);
        registEventHandle(mRechangeTypeListPresenter, mRechangeTypeLoadService);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the activity the service was built with is still
        // whole.
        mRechangeTypeLoadService.onDestory();
        super.onDestroy();
    }
}
