/*
 * Carries plain chat text, converting between the library's text content and this bean in both
 * directions.
 */
package com.mimelor.lolly.chat.jsonbean.message.im;

import com.mimelor.lolly.chat.jsonbean.message.BaseMessage;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * 文字聊天消息类
 */
public class TextMessage extends BaseMessage {
    public String content;
    public TextMessage() {

    }

    public TextMessage(Message rcMsg) {
        super(rcMsg);
        // The cast requires the received message to hold the library's own text content type.
        io.rong.message.TextMessage msg = (io.rong.message.TextMessage)rcMsg.getContent();
        content = msg.getContent();
    }

    public TextMessage(String sendUserId, String toUserId, short state, String content) {
        super(sendUserId, toUserId, state);
        this.content = content;
    }


    @Override
    public MessageContent toMessageContent() {
        return io.rong.message.TextMessage.obtain(content);
    }
}
