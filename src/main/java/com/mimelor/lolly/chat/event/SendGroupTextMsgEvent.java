/*
 * Carries a TextMessage for a group send, posted under the EVENT_REQUEST_SEND_GROUP_MSG id of
 * EventFactory.IM, in a public field.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.im.TextMessage;
import com.mimelor.lolly.event.EventFactory;

public class SendGroupTextMsgEvent extends EventFactory.FissionEvent {
    public TextMessage textMessage;
    public SendGroupTextMsgEvent(TextMessage textMessage) {
        super(EventFactory.IM.EVENT_REQUEST_SEND_GROUP_MSG);
        this.textMessage = textMessage;
    }
}
