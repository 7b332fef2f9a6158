/*
 * An event carrying the page number for one follow-list load.
 */
package com.mimelor.lolly.follow.event;

import com.mimelor.lolly.event.EventFactory;

/**
 * Event 1500 asks FollowService for one page of the follow list; pages start at 1.
 */
public class FollowToLoadEvent extends EventFactory.FissionEvent {

    /**
     * Stored as given; nothing here checks that it is at least 1.
     */
    private int page;

    public FollowToLoadEvent(int page) {
        super(EventFactory.Home.EVENT_FOLLOWLIST_REQUEST);
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
