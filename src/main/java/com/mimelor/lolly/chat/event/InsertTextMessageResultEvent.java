/*
 * Carries the TextMessage answering a text insert, posted under the
 * EVENT_INSERT_TEXT_MESSAGE_RESULT id of EventFactory.IM, in a public field.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.im.TextMessage;
import com.mimelor.lolly.event.EventFactory;

public class InsertTextMessageResultEvent extends EventFactory.FissionEvent {

    public TextMessage textMessage;

    public InsertTextMessageResultEvent(TextMessage textMessage) {
        super(EventFactory.IM.EVENT_INSERT_TEXT_MESSAGE_RESULT);
        this.textMessage = textMessage;
    }
}
