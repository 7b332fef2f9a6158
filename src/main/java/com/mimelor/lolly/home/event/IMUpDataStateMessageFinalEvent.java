/*
 * Reports how a message state update ended, under EVENT_UPDATESTATE_MESSAGE_FINAL, pairing a
 * success flag with the RongIMMessageBean it concerns.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.home.modle.RongIMMessageBean;

public class IMUpDataStateMessageFinalEvent extends EventFactory.FissionEvent {

    private RongIMMessageBean messageBean ;
    /**
     * The constructor takes this flag first, while the field order puts the bean first; a false
     * flag still comes with the bean attached.
     */
    private boolean isSuccess;


    public IMUpDataStateMessageFinalEvent(boolean isSuccess , RongIMMessageBean bean) {
        super(EventFactory.Home.EVENT_UPDATESTATE_MESSAGE_FINAL);
        this.messageBean  = bean;
        this.isSuccess = isSuccess;
    }

    public RongIMMessageBean getMessageBean() {
        return messageBean;
    }

    public void setMessageBean(RongIMMessageBean messageBean) {
        this.messageBean = messageBean;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
