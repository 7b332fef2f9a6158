/*
 * Returns the result of a balance lookup under EVENT_GET_BANLANCE_FINAL as a status code and the
 * balance as text. RechangeCentTopPresenter shows the balance only when the code is 0.
 */
package com.mimelor.lolly.pay.event;

import com.mimelor.lolly.event.EventFactory;

public class RechangeTotalBanlanceFinalEvent extends EventFactory.FissionEvent {
    private int code;
    private String banlance;

    public RechangeTotalBanlanceFinalEvent(int code, String banlance) {
        super(EventFactory.Recharge.EVENT_GET_BANLANCE_FINAL);
        this.code = code;
        this.banlance = banlance;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getBanlance() {
        return banlance;
    }

    public void setBanlance(String banlance) {
        this.banlance = banlance;
    }
}
