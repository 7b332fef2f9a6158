/*
 * Delivers one page of the followed-host list from the service to the presenter under
 * EVENT_FOLLOWLIST_REQUEST_FINAL. It carries an error code, the page it was requested for, and the
 * items.
 */
package com.mimelor.lolly.follow.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.follow.model.Follow;

import java.util.ArrayList;

public class FollowLoadDataEvent extends EventFactory.FissionEvent {

    /**
     * Set to 0 for a successful reply, and to 1 for a non-zero server code, an exception or a
     * failed call.
     */
    private int errorCode;

    private ArrayList<Follow> mData;

    /**
     * The requested page is echoed back, so the presenter can tell page 1 (clear the list) from
     * later pages (append).
     */
    private int page;

    /**
     * Used for error results, so the data stays null.
     */
    public FollowLoadDataEvent(int errorCode,int page) {
        this(errorCode, page,null);
    }

    public FollowLoadDataEvent(int errorCode, int page,ArrayList<Follow> mData) {
        super(EventFactory.Home.EVENT_FOLLOWLIST_REQUEST_FINAL);
        this.errorCode = errorCode;
        this.mData = mData;
        this.page=page;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public ArrayList<Follow> getData() {
        return mData;
    }

    public void setData(ArrayList<Follow> data) {
        mData = data;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
