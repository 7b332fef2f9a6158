/*
 * Reports the outcome of sending a gift under EVENT_SEND_GIFT_RESULT. It holds a code and, when
 * given, a SendGiftBean with the balance figures. The fields are public and also reachable through
 * getters and setters.
 */
package com.mimelor.lolly.video.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.video.jsonbean.SendGiftBean;

public class SendGiftResultEvent  extends EventFactory.FissionEvent{
    /**
     * Leaves sendGiftBean null; only the two-argument constructor sets it.
     */
    public SendGiftResultEvent(int code) {
        super(EventFactory.Video.EVENT_SEND_GIFT_RESULT);
        this.code =code;
    }

    public SendGiftResultEvent( int code, SendGiftBean sendGiftBean) {
        super(EventFactory.Video.EVENT_SEND_GIFT_RESULT);
        this.code = code;
        this.sendGiftBean = sendGiftBean;
    }

    public SendGiftBean sendGiftBean;
    public int code;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public SendGiftBean getSendGiftBean() {
        return sendGiftBean;
    }

    public void setSendGiftBean(SendGiftBean sendGiftBean) {
        this.sendGiftBean = sendGiftBean;
    }

}
