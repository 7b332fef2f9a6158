/*
 * Keeps the user id as an int, unlike SearchUserEvent, which keeps the typed id as a string; the
 * value is fixed at construction.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;

/**
 * Event 1571 asks for the profile of a user shown in the call records without a name.
 */
public class RequestUserdataEvent extends EventFactory.FissionEvent {

    private int userId;

    public RequestUserdataEvent(int userId) {
        super(EventFactory.Home.EVENT_REQUEST_USERDATA);
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }
}
