/*
 * Holds the fields every chat message shares. It is filled either from an IM library Message (ids,
 * timestamps, and a state mapped from its send status) or from local sender and receiver ids, with
 * the current time as the send time. Subclasses add content fields and override toMessageContent
 * to turn themselves back into library content. update copies only the state and the display names
 * and avatars from another copy of the same message.
 */
package com.mimelor.lolly.chat.jsonbean.message;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.Calendar;

/**
 * 聊天消息基类
 */
public class BaseMessage {

    /**
     * The four states are kept in the int field state. A SentStatus with no matching case leaves
     * state at its default 0, which is STATE_DRAFT.
     */
    public static final short STATE_DRAFT = 0;
    public static final short STATE_SENDING = 1;
    public static final short STATE_SUCCESS = 2;
    public static final short STATE_FAILED = 3;
    public int mid;

    public String sendUserId;
    public String toUserId;
    public long sendTime;
    public long receiveTime;
    public int state;
    public String sendUserName;
    public String toUserName;
    public String sendUserAvatar;
    public String toUserAvatar;

    public BaseMessage() {

    }

    public BaseMessage(Message message) {
        sendUserId = message.getSenderUserId();
        toUserId = message.getTargetId();
        sendTime = message.getSentTime();
        receiveTime = message.getReceivedTime();
        mid = message.getMessageId();

        setSendStatus(message.getSentStatus());
    }

    public BaseMessage(String sendUserId, String toUserId, int state) {
        this.sendUserId = sendUserId;
        this.toUserId = toUserId;
        this.state = state;
        // The send time is the device clock in epoch milliseconds at construction, not a time
        // taken from the library message.
        sendTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * 转换后会丢失的属性：mid,sendUserName,toUserName,sendUserAvatar,toUserAvatar
     */
    public MessageContent toMessageContent(){
        return null;
    }

    /**
     * ids, mid and both timestamps are left as they are; only the delivery state and the display
     * data are taken from the argument.
     */
    public void update(BaseMessage message) {
        state = message.state;
        sendUserName = message.sendUserName;
        toUserName = message.toUserName;
        sendUserAvatar = message.sendUserAvatar;
        toUserAvatar = message.toUserAvatar;
    }

    private void setSendStatus(Message.SentStatus sentStatus) {
        switch (sentStatus) {
            case SENDING:
                this.state = STATE_SENDING;
                break;
            case SENT:
                this.state = STATE_SUCCESS;
                break;
            case FAILED:
                this.state = STATE_FAILED;
                break;
            default:
                break;
        }
    }
}
