/*
 * Carries the PhotoMessage answering a photo insert, posted under the
 * EVENT_INSERT_PHOTO_MESSAGE_RESULT id of EventFactory.IM, in a public field.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage;
import com.mimelor.lolly.event.EventFactory;

public class InsertPhotoMessageResultEvent extends EventFactory.FissionEvent {

    public PhotoMessage photoMessage;

    public InsertPhotoMessageResultEvent(PhotoMessage photoMessage) {
        super(EventFactory.IM.EVENT_INSERT_PHOTO_MESSAGE_RESULT);
        this.photoMessage = photoMessage;
    }
}
