/*
 * Holds two separate values fixed at construction: id picks the record to delete, and pos is only
 * the row on screen, with no setters to change either.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;

/**
 * Event 1569 asks to delete the call record id; pos is the list row, echoed back in the result.
 */
public class RequestDeleteVREvent extends EventFactory.FissionEvent {

    private int pos;
    private int id;

    public RequestDeleteVREvent(int pos, int id) {
        super(EventFactory.Home.EVENT_REQUEST_DELETE_RECORD);
        this.pos = pos;
        this.id = id;
    }

    public int getPos() {
        return pos;
    }

    public int getId() {
        return id;
    }
}
