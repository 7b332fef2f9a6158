/*
 * Immutable request holding only the page number; the constructor fixes the event id, so every
 * instance is the same kind of request.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;

/**
 * Event 1502 asks FansService for one page of the fans ranking; pages start at 1.
 */
public class FansToLoadEvent extends EventFactory.FissionEvent {

    private int page;

    public FansToLoadEvent(int page) {
        super(EventFactory.Home.EVENT_FANSLIST_REQUEST);
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
