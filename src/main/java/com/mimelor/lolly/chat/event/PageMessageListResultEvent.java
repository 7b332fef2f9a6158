/*
 * Answers a page request under the EVENT_PAGE_MESSAGE_LIST_RESULT id of EventFactory.IM, carrying
 * the message list and an int code.
 */
package com.mimelor.lolly.chat.event;

import com.mimelor.lolly.chat.jsonbean.message.BaseMessage;
import com.mimelor.lolly.event.EventFactory;

import java.util.List;

public class PageMessageListResultEvent extends EventFactory.FissionEvent {


    List<BaseMessage> mMessages;
    /**
     * Status code passed in by the sender and returned as given; its values are set by the code
     * that posts this event.
     */
    int mCode;


    public List<BaseMessage> getMessages() {
        return mMessages;
    }

    public int getCode() {
        return mCode;
    }

    public PageMessageListResultEvent(List<BaseMessage> messages, int code) {
        super(EventFactory.IM.EVENT_PAGE_MESSAGE_LIST_RESULT);
        mMessages = messages;
        mCode = code;
    }
}
