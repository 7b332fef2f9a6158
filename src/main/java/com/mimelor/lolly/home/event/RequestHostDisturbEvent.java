/*
 * Asks under EVENT_HOST_REQUEST_DISTURB for the host's do-not-disturb mode to be turned on or off,
 * using the short flag described on the field.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;

public class RequestHostDisturbEvent extends EventFactory.FissionEvent {

    /**
     * 开启勿扰模式或者关闭勿扰模式 0 关闭 1 开启
     */
    public short disturb;

    public RequestHostDisturbEvent(short disturb){
        super(EventFactory.Home.EVENT_HOST_REQUEST_DISTURB);
        this.disturb = disturb;
    }
}
