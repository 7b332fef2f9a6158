/*
 * Carries a TextMessage to insert, posted under the EVENT_INSERT_TEXT_MESSAGE id of
 * EventFactory.IM, in a public field.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.im.TextMessage;
import com.mimelor.lolly.event.EventFactory;

public class InsertTextMessageEvent extends EventFactory.FissionEvent {

    public TextMessage textMessage;

    public InsertTextMessageEvent(TextMessage textMessage) {
        super(EventFactory.IM.EVENT_INSERT_TEXT_MESSAGE);
        this.textMessage = textMessage;
    }
}
