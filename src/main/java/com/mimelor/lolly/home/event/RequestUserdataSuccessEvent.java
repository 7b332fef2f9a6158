/*
 * Wraps one Host bean as given, with no copy. Because a failed lookup produces no event, a
 * listener cannot count on this one arriving.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.home.jsonbean.Host;

/**
 * Event 1572 carries the profile asked for by RequestUserdataEvent. Sent only on success.
 */
public class RequestUserdataSuccessEvent extends EventFactory.FissionEvent {

    private Host host;

    public RequestUserdataSuccessEvent(Host host) {
        super(EventFactory.Home.EVENT_REQUEST_USERDATA_SUCCESS);
        this.host = host;
    }

    public Host getHost() {
        return host;
    }
}
