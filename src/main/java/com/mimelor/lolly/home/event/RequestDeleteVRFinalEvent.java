/*
 * Holds no record id, so the row pos carried over from RequestDeleteVREvent is the only thing that
 * ties this answer to a row on screen.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;

/**
 * Event 1570 answers a delete: code 0 means the record at list row pos is gone.
 */
public class RequestDeleteVRFinalEvent extends EventFactory.FissionEvent {

    private int code;
    private int pos;

    public RequestDeleteVRFinalEvent(int code, int pos) {
        super(EventFactory.Home.EVENT_REQUEST_DELETE_RECORD_FINAL);
        this.code = code;
        this.pos = pos;
    }

    public int getCode() {
        return code;
    }

    public int getPos() {
        return pos;
    }
}
