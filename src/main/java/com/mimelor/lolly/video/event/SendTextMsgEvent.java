/*
 * Carries outgoing text under EVENT_SEND_MSG_TEXT, together with an ISendMessageCallback supplied
 * by the sender.
 */
package com.mimelor.lolly.video.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.rongcloud.listener.ISendMessageCallback;

public class SendTextMsgEvent extends EventFactory.FissionEvent{
    public String textMsg ;
    public ISendMessageCallback callback ;
    /**
     * The constructor does not set this; it stays null until a caller assigns it.
     */
    public String toUid ;

    public SendTextMsgEvent(String textMsg,ISendMessageCallback callback){
        super(EventFactory.Video.EVENT_SEND_MSG_TEXT);
        this.textMsg = textMsg;
        this.callback = callback;
    }



}
