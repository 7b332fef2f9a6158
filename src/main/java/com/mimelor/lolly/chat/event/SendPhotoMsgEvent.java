/*
 * Carries two image URL strings and an int price for a photo send, posted under the
 * EVENT_SEND_PHOTO_MESSAGE id of EventFactory.IM.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.event.EventFactory;

public class SendPhotoMsgEvent extends EventFactory.FissionEvent {


    private String mOriginUrl;
    private String mCropUrl;
    /**
     * Stored and returned exactly as passed in; the event itself does no range check, so a zero or
     * negative value goes through unchanged.
     */
    private int mPrice;


    public SendPhotoMsgEvent(String originUrl, String cropUrl, int price) {
        super(EventFactory.IM.EVENT_SEND_PHOTO_MESSAGE);
        mOriginUrl = originUrl;
        mCropUrl = cropUrl;
        mPrice = price;
    }

    public String getOriginUrl() {
        return mOriginUrl;
    }

    public String getCropUrl() {
        return mCropUrl;
    }

    public int getPrice() {
        return mPrice;
    }
}
