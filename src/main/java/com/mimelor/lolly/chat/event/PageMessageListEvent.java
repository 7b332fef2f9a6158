/*
 * Payload-free event posted under the EVENT_PAGE_MESSAGE_LIST id of EventFactory.IM.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.event.EventFactory;

public class PageMessageListEvent extends EventFactory.FissionEvent {

    public PageMessageListEvent() {
        super(EventFactory.IM.EVENT_PAGE_MESSAGE_LIST);
    }
}
