/*
 * Reports the outcome of a product payment under EVENT_PAY_PRODUCT_FINAL as a code, the submitted
 * order and a row position. On SUCCESS, RechangeCentTopPresenter reads the order's current balance
 * and RechangeCentListPresenter uses pos to refresh that row.
 */
package com.mimelor.lolly.pay.event;

import com.mimelor.lolly.event.EventFactory;
import com.evdeno.sdks.libpayment.bean.SubmitOrderBean;

public class RechangePayProductFinalEvent extends EventFactory.FissionEvent {

    public static final int SUCCESS = 0;//成功
    public static final int FAIL = 1;//失败
    /**
     * Both presenters compare this against SUCCESS. RechangeCentTopPresenter treats any other
     * value as a failure.
     */
    private int code;
    /**
     * May be null. Readers check it and its nested data before they use them.
     */
    private SubmitOrderBean submitOrderBean;
    private int pos;//位置

    public RechangePayProductFinalEvent(int code, SubmitOrderBean order, int pos) {
        super(EventFactory.Recharge.EVENT_PAY_PRODUCT_FINAL);
        this.code = code;
        this.submitOrderBean = order;
        this.pos = pos;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public SubmitOrderBean getOrder() {
        return submitOrderBean;
    }

    public void setOrder(SubmitOrderBean order) {
        this.submitOrderBean = order;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
