/*
 * Loads the available payment channels when the channel-load event arrives, and reports the result
 * as a RechangeTypeLoadFinalEvent. Code 0 comes with the channel, and code 1 comes with null after
 * a network failure. The request carries the logged-in user's login key as its token. Without a
 * login, it opens the login screen and sends no event.
 */
package com.mimelor.lolly.pay.service;

import android.app.Activity;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.pay.event.RechangeTypeLoadFinalEvent;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.StartActivityUtil;
import com.evdeno.sdks.libpayment.Payment;
import com.evdeno.sdks.libpayment.api.server.GetPaymentChannelAPI;
import com.evdeno.sdks.libpayment.bean.PaymentChannel;

import java.io.IOException;

public class RechangeTypeLoadService implements EventHandler {
    private static final String TAG = "RechangeTypeLoadService";
    private EventSender eventSender;
    private Activity activity;

    public RechangeTypeLoadService(EventSender eventSender, Activity activity) {
        this.eventSender = eventSender;
        this.activity = activity;
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Recharge.EVENT_LOAD_CHANNEL:
                loadChannelList();
                break;

        }
    }

    private void loadChannelList() {
        String url = UrlManager.getUrl("recharge_product_list");
        LogUtils.e(TAG, "请求下载url- " + url);
        // The URL is resolved and logged before this check. Without a login, the listener gets no
        // result event at all.
        if (!AccountSdk.getInstance().isLogin()) {
            StartActivityUtil.startLoginActivity(activity);
            return;
        }
        String token = AccountSdk.getInstance().getLoginUser().getLoginKey();
        Payment.getPaymentChannel(url, token, new GetPaymentChannelAPI.Listener() {
            @Override
            public void onSuccess(PaymentChannel paymentChannel) {
                LogUtils.e(TAG, "请求下载渠道成功 - " + (paymentChannel != null ? paymentChannel.getCode() : null));
                // A successful call that returns a null channel sends nothing, so the listener
                // waits without a result.
                if (paymentChannel != null) {
                    eventSender.sendEvent(new RechangeTypeLoadFinalEvent(0, paymentChannel));
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtils.e(TAG, "请求下载渠道失败 - " + e);
                eventSender.sendEvent(new RechangeTypeLoadFinalEvent(1, null));
            }
        }, "1");
    }

    public void onDestory() {
        // Calls the library's static teardown rather than one tied to an instance.
        Payment.onDestory();
    }
}
