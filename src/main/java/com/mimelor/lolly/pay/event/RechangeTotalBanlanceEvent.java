/*
 * Requests the current balance under EVENT_GET_BANLANCE and carries no data.
 */
package com.mimelor.lolly.pay.event;

import com.mimelor.lolly.event.EventFactory;

public class RechangeTotalBanlanceEvent extends EventFactory.FissionEvent {
    public RechangeTotalBanlanceEvent() {
        super(EventFactory.Recharge.EVENT_GET_BANLANCE);
    }
}
