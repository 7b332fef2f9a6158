/*
 * Carries a height for the gift list under EVENT_SHOW_GIT_LIST; the value is fixed at creation and
 * read back through getGiftListHeight.
 */
package com.mimelor.lolly.video.event;

import com.mimelor.lolly.event.EventFactory;

public class ShowGiftListEvent extends EventFactory.FissionEvent{

    int mGiftListHeight;

    public ShowGiftListEvent(int height){
        super(EventFactory.Video.EVENT_SHOW_GIT_LIST);
        this.mGiftListHeight = height;

    }

    public int getGiftListHeight() {
        return mGiftListHeight;
    }
}
