/*
 * Carries no data; the event id EVENT_REQUEST_ALL_MESSAGE alone makes the request.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;

public class IMLoadAllMessageEvent extends EventFactory.FissionEvent {

    public IMLoadAllMessageEvent() {
        super(EventFactory.Home.EVENT_REQUEST_ALL_MESSAGE);
    }
}
