/*
 * Stores the result code and the list by reference, with no copy, so listeners share one list.
 * Check both code and a null list before iterating, since either can stop the loop.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.home.jsonbean.VideoRecordBean;

import java.util.ArrayList;

/**
 * Event 1568 carries a page of call records. code is 0 on success; data may be null either way.
 */
public class RequestVideoRecordFinalEvent extends EventFactory.FissionEvent {

    private int code;
    private ArrayList<VideoRecordBean> data;

    public RequestVideoRecordFinalEvent(int code, ArrayList<VideoRecordBean> data) {
        super(EventFactory.Home.EVENT_REQUEST_VIDEO_RECORD_FINAL);
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public ArrayList<VideoRecordBean> getData() {
        return data;
    }
}
