/*
 * Requests a state update for one RongIMMessageBean under EVENT_UPDATESTATE_MESSAGE;
 * IMUpDataStateMessageFinalEvent carries the same bean type together with a success flag.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.home.modle.RongIMMessageBean;

public class IMUpDataStateMessageEvent extends EventFactory.FissionEvent {

    private RongIMMessageBean messageBean ;

    public IMUpDataStateMessageEvent(RongIMMessageBean bean) {
        super(EventFactory.Home.EVENT_UPDATESTATE_MESSAGE);
        this.messageBean  = bean;
    }

    public RongIMMessageBean getMessageBean() {
        return messageBean;
    }

    public void setMessageBean(RongIMMessageBean messageBean) {
        this.messageBean = messageBean;
    }
}
