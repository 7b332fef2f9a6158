package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.im.TextMessage;
import com.mimelor.lolly.event.EventFactory;

/**
 * Result event for a text message insert, carrying the text message involved.
 */
public class InsertTextMessageResultEvent extends EventFactory.FissionEvent {

    public TextMessage textMessage;

    public InsertTextMessageResultEvent(TextMessage textMessage) {
        super(5005);
        this.textMessage = textMessage;
    }
}
