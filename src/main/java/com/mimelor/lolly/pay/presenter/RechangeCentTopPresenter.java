/*
 * Keeps the balance shown at the top of the recharge center up to date. It starts with the
 * logged-in user's stored balance, or 0, and then asks for a fresh value with
 * RechangeTotalBanlanceEvent. After that the view is updated from three sources: the balance
 * reply, a successful product payment, and BalanceManager's curBalance callback. destory must be
 * called to undo the constructor's BalanceManager registration.
 */
package com.mimelor.lolly.pay.presenter;

import android.app.Activity;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.pay.event.RechangePayProductFinalEvent;
import com.mimelor.lolly.pay.event.RechangeTotalBanlanceEvent;
import com.mimelor.lolly.pay.event.RechangeTotalBanlanceFinalEvent;
import com.mimelor.lolly.pay.utils.BalanceManager;
import com.mimelor.lolly.pay.view.RechangeCentTopView;
import com.mimelor.lolly.util.ToastUtils;

/**
 * 充值中心顶部余额数据
 */
public class RechangeCentTopPresenter implements EventHandler, BalanceManager.BalanceListener {

    private static final String TAG = "RechangeCentTopPresenter";
    protected EventSender eventSender;
    protected Activity activity;

    private RechangeCentTopView mRechangeCentTopView;

    public RechangeCentTopPresenter(Activity activity, EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;
        // init runs before registration and before the balance request, so mRechangeCentTopView is
        // set before any path that writes to it can run.
        init();
        BalanceManager.getInstance().register(this);
        eventSender.sendEvent(new RechangeTotalBanlanceEvent());//请求余额
    }

    private void init() {
        int coins = 0;
        // A logged-out user starts at 0. The cast assumes the account SDK's login user is a
        // UserBean.
        if (AccountSdk.getInstance().isLogin()) {
            coins = ((UserBean) AccountSdk.getInstance().getLoginUser()).getBalance();
        }
        mRechangeCentTopView = new RechangeCentTopView(activity, coins);
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {

            // 余额请求结果
            case EventFactory.Recharge.EVENT_GET_BANLANCE_FINAL:
                setToRequestBalance((RechangeTotalBanlanceFinalEvent) event);
                break;

            // 支付完成
            case EventFactory.Recharge.EVENT_PAY_PRODUCT_FINAL:
                RechangePayProductFinalEvent rechangePayProductFinalEvent = (RechangePayProductFinalEvent) event;
                setToOrder(rechangePayProductFinalEvent);
                break;
        }
    }

    private void setToOrder(RechangePayProductFinalEvent rechangePayProductFinalEvent) {
        if (rechangePayProductFinalEvent.getCode() == RechangePayProductFinalEvent.SUCCESS) {
            ToastUtils.toast(R.string.recharge_successful);
            // A success without order data still shows the toast but leaves the displayed balance
            // unchanged.
            if (rechangePayProductFinalEvent.getOrder() != null && rechangePayProductFinalEvent.getOrder().getDataInfo() != null && rechangePayProductFinalEvent.getOrder().getDataInfo().getCurrent() != null) {
                //此时有余额
                int result_coins = rechangePayProductFinalEvent.getOrder().getDataInfo().getCurrent().getBalance() + rechangePayProductFinalEvent.getOrder().getDataInfo().getCurrent().getReturnBalance();//保存的余额加上充值的余额
                // The new balance is the order's current balance plus returnBalance, for example
                // 100 + 20 = 120. It goes both to BalanceManager and straight to the view.
                BalanceManager.getInstance().changeBalance(result_coins);
                mRechangeCentTopView.setCoins(String.valueOf(result_coins));
            }
        } else {
            // Any code other than SUCCESS is treated as a failure.
            ToastUtils.toast(R.string.recharge_failed);
        }
    }

    public void destory() {
        BalanceManager.getInstance().unRegister(this);
    }

    @Override
    public void curBalance(int balance) {
        mRechangeCentTopView.setCoins(String.valueOf(balance));
    }

    private void setToRequestBalance(RechangeTotalBanlanceFinalEvent event) {
        // A nonzero code leaves the initial or last shown balance in place.
        if (event.getCode() == 0) {
            mRechangeCentTopView.setCoins(String.valueOf(event.getBanlance()));
        }
    }
}
