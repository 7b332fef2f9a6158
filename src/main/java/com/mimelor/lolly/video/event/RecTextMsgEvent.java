/*
 * Carries a received text message under EVENT_REC_MSG_TEXT, with a type of COMMON or
 * FAST_RECHARGE.
 */
package com.mimelor.lolly.video.event;

import com.mimelor.lolly.event.EventFactory;

public class RecTextMsgEvent extends EventFactory.FissionEvent{

    public String textMsg;
    public int type;
    public static int COMMON = 0;
    public static int FAST_RECHARGE = 1;

    public RecTextMsgEvent(String msg){
        // A message with no explicit type is COMMON, which is 0.
        this(msg,COMMON);
    }

    public RecTextMsgEvent(String msg,int TYPE){
        super(EventFactory.Video.EVENT_REC_MSG_TEXT);
        this.textMsg = msg;
        this.type = TYPE;
    }
}
