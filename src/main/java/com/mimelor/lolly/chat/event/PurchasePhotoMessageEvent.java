/*
 * Carries the PhotoMessage a purchase applies to, posted under the EVENT_PURCHASE_PHOTO_MESSAGE id
 * of EventFactory.IM; getMessage returns it unchanged.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage;
import com.mimelor.lolly.event.EventFactory;

public class PurchasePhotoMessageEvent extends EventFactory.FissionEvent {

    PhotoMessage mMessage;

    public PhotoMessage getMessage() {
        return mMessage;
    }

    public PurchasePhotoMessageEvent(PhotoMessage message) {
        super(EventFactory.IM.EVENT_PURCHASE_PHOTO_MESSAGE);
        mMessage = message;
    }
}
