/*
 * Carries raw text to send, posted under the EVENT_SEND_TEXT_MESSAGE id of EventFactory.IM;
 * getText returns it.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.event.EventFactory;

public class SendTextMsgEvent extends EventFactory.FissionEvent {

    private String mText;

    public SendTextMsgEvent(String text) {
        super(EventFactory.IM.EVENT_SEND_TEXT_MESSAGE);
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
