/*
 * Event with no payload, posted with the base broadcast-receive type.
 */
package com.mimelor.lolly.base.events;

import com.mimelor.lolly.event.EventFactory;

public class BroadcastReceiveEvent extends EventFactory.FissionEvent {
    public BroadcastReceiveEvent() {
        super(EventFactory.Base.EVENT_BROADCAST_RECEIVE);
    }
}
