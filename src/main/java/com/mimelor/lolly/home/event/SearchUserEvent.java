/*
 * Keeps the id exactly as typed and never parses it to a number, so any input, even empty or
 * non-numeric, is passed on.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;

/**
 * Event 1250 asks SearchUserService to look up the user with this id, as typed.
 */
public class SearchUserEvent extends EventFactory.FissionEvent {

    private String userId;

    public SearchUserEvent(String userId) {
        super(EventFactory.Home.EVENT_SEARCH_USER);
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
