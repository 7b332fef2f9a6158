/*
 * Payload-free event posted under the EVENT_SCROLL_MESSAGE_LIST_TO_BOTTOM id of EventFactory.IM.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.event.EventFactory;

public class ScrollMsgListToBottomEvent extends EventFactory.FissionEvent {
    public ScrollMsgListToBottomEvent() {
        super(EventFactory.IM.EVENT_SCROLL_MESSAGE_LIST_TO_BOTTOM);
    }
}
