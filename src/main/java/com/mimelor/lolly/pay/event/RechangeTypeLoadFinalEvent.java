/*
 * Delivers the result of loading payment channels under EVENT_LOAD_CHANNEL_FINAL.
 * RechangeTypeListPresenter treats code 0 as success. Even then it checks that the PaymentChannel
 * and its data map are present and not empty before it lists them.
 */
package com.mimelor.lolly.pay.event;

import com.mimelor.lolly.event.EventFactory;
import com.evdeno.sdks.libpayment.bean.PaymentChannel;

public class RechangeTypeLoadFinalEvent extends EventFactory.FissionEvent {
    private int code;
    private PaymentChannel paymentChannel;
    public RechangeTypeLoadFinalEvent(int code, PaymentChannel paymentChannel) {
        super(EventFactory.Recharge.EVENT_LOAD_CHANNEL_FINAL);
        this.code = code;
        this.paymentChannel = paymentChannel;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public PaymentChannel getPaymentChannel() {
        return paymentChannel;
    }

    public void setPaymentChannel(PaymentChannel paymentChannel) {
        this.paymentChannel = paymentChannel;
    }
}
