/*
 * Reports how a message deletion ended, under EVENT_REQUEST_DELETE_MESSAGE_FINAL, as a success
 * flag plus the RongWebUIMessageBean it concerns. The constructor needs both values, so the bean
 * is attached even when the flag is false.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.home.jsonbean.RongWebUIMessageBean;

public class IMDeleteMessageFinalEvent extends EventFactory.FissionEvent {

    /**
     * Read through isSuccess and written through setSuccess.
     */
    private boolean isSuccess;

    private RongWebUIMessageBean bean;

    public IMDeleteMessageFinalEvent(boolean isSuccess , RongWebUIMessageBean bean) {
        super(EventFactory.Home.EVENT_REQUEST_DELETE_MESSAGE_FINAL);
        this.isSuccess = isSuccess;
        this.bean = bean ;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public RongWebUIMessageBean getBean() {
        return bean;
    }

    public void setBean(RongWebUIMessageBean bean) {
        this.bean = bean;
    }
}
