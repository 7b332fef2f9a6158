/*
 * Carries the TextMessage answering a group send, posted under the EVENT_RESPONSE_SEND_GROUP_MSG
 * id of EventFactory.IM, in a public field.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.im.TextMessage;
import com.mimelor.lolly.event.EventFactory;

public class SendGroupTextMsgResultEvent extends EventFactory.FissionEvent {
    public TextMessage textMessage;
    public SendGroupTextMsgResultEvent(TextMessage textMessage) {
        super(EventFactory.IM.EVENT_RESPONSE_SEND_GROUP_MSG);
        this.textMessage = textMessage;
    }
}
