/*
 * Carries a BaseMessage to be deleted, posted under the EVENT_DELETE_MESSAGE id of
 * EventFactory.IM; getMessage returns it unchanged.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.BaseMessage;
import com.mimelor.lolly.event.EventFactory;

public class DeleteMessageEvent extends EventFactory.FissionEvent{
    BaseMessage mMessage;

    public BaseMessage getMessage() {
        return mMessage;
    }

    public DeleteMessageEvent(BaseMessage message) {
        super(EventFactory.IM.EVENT_DELETE_MESSAGE);
        mMessage = message;
    }
}
