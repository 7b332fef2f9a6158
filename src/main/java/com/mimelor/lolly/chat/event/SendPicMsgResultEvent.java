/*
 * Carries the PhotoMessage answering a picture send, posted under the EVENT_RESPONSE_SEND_PIC_MSG
 * id of EventFactory.IM, in a public field.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage;
import com.mimelor.lolly.event.EventFactory;

public class SendPicMsgResultEvent extends EventFactory.FissionEvent {
    public PhotoMessage photoMessage;
    public SendPicMsgResultEvent(PhotoMessage photoMessage) {
        super(EventFactory.IM.EVENT_RESPONSE_SEND_PIC_MSG);
        this.photoMessage = photoMessage;
    }
}
