/*
 * Carries a BaseMessage to be added, posted under the EVENT_ADD_MESSAGE id of EventFactory.IM;
 * getMessage returns it unchanged.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.BaseMessage;
import com.mimelor.lolly.event.EventFactory;

public class AddMessageEvent extends EventFactory.FissionEvent {


    BaseMessage mMessage;

    public BaseMessage getMessage() {
        return mMessage;
    }

    public AddMessageEvent(BaseMessage message) {
        super(EventFactory.IM.EVENT_ADD_MESSAGE);
        mMessage = message;
    }
}
