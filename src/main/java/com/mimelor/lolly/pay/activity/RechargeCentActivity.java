/*
 * Wires the recharge centre. A service built for one channel and two presenters, one for the
 * balance header and one for the item list, share the event sender and are registered together.
 * Activity results are forwarded to the service, and on destroy the header presenter and the
 * service are torn down.
 */
package com.mimelor.lolly.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.pay.presenter.RechangeCentListPresenter;
import com.mimelor.lolly.pay.presenter.RechangeCentTopPresenter;
import com.mimelor.lolly.pay.service.RechangeCentService;

/**
 * 充值中心：余额和一个渠道的充值项（key_bundle: key_product, key_channel）
 */
public class RechargeCentActivity extends BaseEventActivity {

    private RechangeCentService mRechangeCentService;
    private RechangeCentTopPresenter mRechangeCentTopPresenter;
    private RechangeCentListPresenter mRechangeCentListPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechange_cent);
        // The channel must arrive inside the key_bundle extra; without that bundle, getString is
        // called on null and onCreate throws.
        String channel = getIntent().getBundleExtra("key_bundle").getString("key_channel");
        mRechangeCentService = new RechangeCentService(mEventSender, this, channel);
        mRechangeCentTopPresenter = new RechangeCentTopPresenter(this, mEventSender);
        mRechangeCentListPresenter = new RechangeCentListPresenter(this, mEventSender);
        registEventHandle(mRechangeCentTopPresenter, mRechangeCentListPresenter, mRechangeCentService);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens started here reach the service only through this forward.
        mRechangeCentService.onactivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        mRechangeCentTopPresenter.destory();
        mRechangeCentService.onDestory();
        super.onDestroy();
    }
}
