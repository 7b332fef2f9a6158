/*
 * Carries a PhotoMessage for a picture send, posted under the EVENT_REQUEST_SEND_PIC_MSG id of
 * EventFactory.IM, in a public field.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage;
import com.mimelor.lolly.event.EventFactory;

public class SendPicMsgEvent extends EventFactory.FissionEvent {
    public PhotoMessage photoMessage;

    public SendPicMsgEvent(PhotoMessage photoMessage) {
        super(EventFactory.IM.EVENT_REQUEST_SEND_PIC_MSG);
        this.photoMessage = photoMessage;
    }
}
