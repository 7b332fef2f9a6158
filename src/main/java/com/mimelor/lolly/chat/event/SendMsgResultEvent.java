/*
 * Carries the BaseMessage a send result refers to, posted under the EVENT_SEND_MESSAGE_RESULT id
 * of EventFactory.IM; getMessage returns it unchanged.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.BaseMessage;
import com.mimelor.lolly.event.EventFactory;

public class SendMsgResultEvent extends EventFactory.FissionEvent {

    private BaseMessage mMessage;

    public SendMsgResultEvent(BaseMessage message) {
        super(EventFactory.IM.EVENT_SEND_MESSAGE_RESULT);
        mMessage = message;
    }

    public BaseMessage getMessage() {
        return mMessage;
    }
}
