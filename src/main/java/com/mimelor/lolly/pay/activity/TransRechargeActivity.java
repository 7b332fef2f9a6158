/*
 * Runs a recharge flow started from another screen. It reads a server product id and a local id
 * from the launching intent, attaches a RechangeCentService and a FastRechangePresenter to the
 * shared event sender, and sends a HalfMinRechargeEvent to start the flow. The presenter later
 * finishes this activity with RESULT_KEY once a paid order carries balance data.
 */
package com.mimelor.lolly.pay.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.pay.presenter.FastRechangePresenter;
import com.mimelor.lolly.pay.service.RechangeCentService;
import com.mimelor.lolly.video.event.HalfMinRechargeEvent;

public class TransRechargeActivity extends BaseEventActivity {

    private RechangeCentService mRechangeCentService;
    private FastRechangePresenter mFastRechangePresenter;

    public static int REQUEST_KEY = 181;
    public static int RESULT_KEY = 182;

    public static String EXTRA_KEY = "extra_key";
    public static String EXTRA_LOCAL_KEY = "extra_local_key";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transrecharge);
        String productId = getIntent().getStringExtra(EXTRA_KEY);//后台数据id
        // localId becomes -1 when the intent has no EXTRA_LOCAL_KEY.
        int localId = getIntent().getIntExtra(EXTRA_LOCAL_KEY, -1);//本地数据id
        mRechangeCentService = new RechangeCentService(mEventSender, this, "1");
        mFastRechangePresenter = new FastRechangePresenter(this, mEventSender);
        // Both handlers are registered before the event below is sent, so the service and the
        // presenter are already listening when HalfMinRechargeEvent goes out.
        registEventHandle(mFastRechangePresenter, mRechangeCentService);
        mEventSender.sendEvent(new HalfMinRechargeEvent(productId, localId));
    }

    @Override
    protected void onDestroy() {
        // Undoes the BalanceManager registration made in the presenter's constructor.
        mFastRechangePresenter.destory();
        mRechangeCentService.onDestory();
        super.onDestroy();
    }
}
