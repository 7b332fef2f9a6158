/*
 * Posts one RongIMMessageBean under EVENT_ADD_MESSAGE_TO_LIST; the constructor fixes the event id,
 * and the bean is stored as given and can be replaced with setBean.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.home.modle.RongIMMessageBean;

public class IMAddMessageEvent extends EventFactory.FissionEvent {

    private RongIMMessageBean bean;
    public IMAddMessageEvent(RongIMMessageBean bean) {
        super(EventFactory.Home.EVENT_ADD_MESSAGE_TO_LIST);
        this.bean = bean;
    }

    public RongIMMessageBean getBean() {
        return bean;
    }

    public void setBean(RongIMMessageBean bean) {
        this.bean = bean;
    }
}
