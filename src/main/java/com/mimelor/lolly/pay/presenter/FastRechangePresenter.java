/*
 * Completes a quick recharge. When EVENT_CLOSE_FAST_RECHARGE arrives, it shows a success toast. If
 * the order carries current balance data, it also pushes the new total to BalanceManager and
 * finishes the host activity with TransRechargeActivity.RESULT_KEY. It registers with
 * BalanceManager on construction, so destory must be called to undo that.
 */
package com.mimelor.lolly.pay.presenter;

import android.app.Activity;

import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.pay.activity.TransRechargeActivity;
import com.mimelor.lolly.pay.utils.BalanceManager;
import com.mimelor.lolly.util.ToastUtils;
import com.mimelor.lolly.video.event.FastRechargeSuccessEvent;
import com.evdeno.sdks.libpayment.bean.SubmitOrderBean;

public class FastRechangePresenter implements EventHandler, BalanceManager.BalanceListener {
    protected EventSender eventSender;
    private static final String TAG = "FastRechangePresenter";
    protected Activity activity;

    public FastRechangePresenter(Activity activity, EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;
        BalanceManager.getInstance().register(this);
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            // 支付完成
            case EventFactory.Video.EVENT_CLOSE_FAST_RECHARGE:
                // This cast assumes every event with this id is a FastRechargeSuccessEvent. Any
                // other class would throw ClassCastException here.
                FastRechargeSuccessEvent fastRechargeSuccessEvent = (FastRechargeSuccessEvent) event;
                setToOrder(fastRechargeSuccessEvent.submitOrderBean);
                break;
        }
    }

    @Override
    public void curBalance(int balance) {

    }

    /**
     * 支付后的订单处理
     *
     * @param submitOrderBean
     */
    private void setToOrder(SubmitOrderBean submitOrderBean) {
        // The success toast is shown before the null checks, so it appears even when the order has
        // no balance data.
        ToastUtils.toast(R.string.recharge_successful);
        // If the order, its data info or its current entry is null, the balance is not updated and
        // the activity stays open.
        if (submitOrderBean != null && submitOrderBean.getDataInfo() != null && submitOrderBean.getDataInfo().getCurrent() != null) {
            //此时有余额
            int result_coins = submitOrderBean.getDataInfo().getCurrent().getBalance() + submitOrderBean.getDataInfo().getCurrent().getReturnBalance();
            // The new total is the current balance plus returnBalance; for example, 100 and 20
            // give 120.
            BalanceManager.getInstance().changeBalance(result_coins);
            // The caller receives resultCode 182 when this screen closes.
            activity.setResult(TransRechargeActivity.RESULT_KEY);
            activity.finish();
        }
    }

    public void destory() {
        BalanceManager.getInstance().unRegister(this);
    }
}
