/*
 * Immutable pair of string bounds for one page of records; the constructor takes newId first, so
 * swapping the two arguments swaps the bounds that are sent.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;

/**
 * Event 1567 asks for a page of call records. newId is sent as "bid" and oldId as "aid"; an empty
 * id leaves that bound open.
 */
public class RequestVideoRecordEvent extends EventFactory.FissionEvent {

    private String newId;
    private String oldId;

    public RequestVideoRecordEvent(String newId, String oldId) {
        super(EventFactory.Home.EVENT_REQUEST_VIDEO_RECORD);
        this.newId = newId;
        this.oldId = oldId;
    }

    public String getNewId() {
        return newId;
    }

    public String getOldId() {
        return oldId;
    }
}
