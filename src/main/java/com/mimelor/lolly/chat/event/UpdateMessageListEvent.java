/*
 * Payload-free event posted under the EVENT_UPDATE_MESSAGE_LIST id of EventFactory.IM.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.event.EventFactory;

public class UpdateMessageListEvent extends EventFactory.FissionEvent {
    public UpdateMessageListEvent() {
        super(EventFactory.IM.EVENT_UPDATE_MESSAGE_LIST);
    }
}
