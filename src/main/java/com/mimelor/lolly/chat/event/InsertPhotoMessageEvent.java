/*
 * Carries a PhotoMessage to insert, posted under the EVENT_INSERT_PHOTO_MESSAGE id of
 * EventFactory.IM, in a public field.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage;
import com.mimelor.lolly.event.EventFactory;

public class InsertPhotoMessageEvent extends EventFactory.FissionEvent {

    public PhotoMessage photoMessage;

    public InsertPhotoMessageEvent(PhotoMessage photoMessage) {
        super(EventFactory.IM.EVENT_INSERT_PHOTO_MESSAGE);
        this.photoMessage = photoMessage;
    }
}
