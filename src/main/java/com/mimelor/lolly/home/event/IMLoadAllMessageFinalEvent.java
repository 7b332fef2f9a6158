/*
 * Delivers a list of RongWebUIMessageBean under EVENT_REQUEST_ALL_MESSAGE_FINAL.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.home.jsonbean.RongWebUIMessageBean;

import java.util.ArrayList;

public class IMLoadAllMessageFinalEvent extends EventFactory.FissionEvent{

    /**
     * Stored as passed, not copied, so the sender and every receiver share one ArrayList and see
     * each other's changes.
     */
    private ArrayList<RongWebUIMessageBean> messageBeans;

    public IMLoadAllMessageFinalEvent(ArrayList<RongWebUIMessageBean> messageBeans) {
        super(EventFactory.Home.EVENT_REQUEST_ALL_MESSAGE_FINAL);
        this.messageBeans = messageBeans;
    }

    public ArrayList<RongWebUIMessageBean> getMessageBeans() {
        return messageBeans;
    }

    public void setMessageBeans(ArrayList<RongWebUIMessageBean> messageBeans) {
        this.messageBeans = messageBeans;
    }
}
