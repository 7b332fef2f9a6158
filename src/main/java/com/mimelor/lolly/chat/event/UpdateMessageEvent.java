/*
 * Carries a changed BaseMessage, posted under the EVENT_UPDATE_MESSAGE id of EventFactory.IM;
 * getMessage returns it unchanged.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.BaseMessage;
import com.mimelor.lolly.event.EventFactory;

public class UpdateMessageEvent extends EventFactory.FissionEvent{

    BaseMessage mMessage;

    public BaseMessage getMessage() {
        return mMessage;
    }

    public UpdateMessageEvent(BaseMessage message) {
        super(EventFactory.IM.EVENT_UPDATE_MESSAGE);
        mMessage = message;
    }
}
