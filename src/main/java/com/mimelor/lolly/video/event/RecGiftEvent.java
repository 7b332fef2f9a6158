/*
 * Wraps a received RecGiftMsg under EVENT_REC_MSG_GIFT.
 */
package com.mimelor.lolly.video.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.video.jsonbean.RecGiftMsg;

public class RecGiftEvent extends EventFactory.FissionEvent{

    public RecGiftMsg recGiftMsg;
    /**
     * The constructor does not set this; it stays null until a caller assigns it.
     */
    public String senderUid;

    public RecGiftEvent(RecGiftMsg giftMsg){
        super(EventFactory.Video.EVENT_REC_MSG_GIFT);
        this.recGiftMsg = giftMsg;
    }
}
