/*
 * Carries a BaseMessage to send again, posted under the EVENT_RESEND_MESSAGE id of
 * EventFactory.IM; getMessage returns it unchanged.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.BaseMessage;
import com.mimelor.lolly.event.EventFactory;

public class ReSendMsgEvent extends EventFactory.FissionEvent {

    private BaseMessage mMessage;

    public ReSendMsgEvent(BaseMessage message) {
        super(EventFactory.IM.EVENT_RESEND_MESSAGE);
        mMessage = message;
    }

    public BaseMessage getMessage() {
        return mMessage;
    }
}
