/*
 * Requests deletion of one RongWebUIMessageBean under EVENT_REQUEST_DELETE_MESSAGE;
 * IMDeleteMessageFinalEvent carries the same bean type together with a success flag.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.home.jsonbean.RongWebUIMessageBean;

public class IMDeleteMessageEvent extends EventFactory.FissionEvent {

    private RongWebUIMessageBean messageBean ;

    public IMDeleteMessageEvent(RongWebUIMessageBean bean) {
        super(EventFactory.Home.EVENT_REQUEST_DELETE_MESSAGE);
        this.messageBean  = bean;
    }

    public RongWebUIMessageBean getMessageBean() {
        return messageBean;
    }

    public void setMessageBean(RongWebUIMessageBean messageBean) {
        this.messageBean = messageBean;
    }
}
