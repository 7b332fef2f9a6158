package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.im.TextMessage;
import com.mimelor.lolly.event.EventFactory;

/**
 * Result event for a group text send, carrying the same message type.
 */
public class SendGroupTextMsgResultEvent extends EventFactory.FissionEvent {
    public TextMessage textMessage;
    public SendGroupTextMsgResultEvent(TextMessage textMessage) {
        super(5001);
        this.textMessage = textMessage;
    }
}
