/*
 * Reports the result of a gift list request under EVENT_RESPONSE_GIFT_LIST: a code and,
 * optionally, the list of GiftBean items.
 */
package com.mimelor.lolly.video.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.video.jsonbean.GiftBean;

import java.util.List;

public class ResponseGiftListEvent extends EventFactory.FissionEvent{

    public int code;
    public List<GiftBean> giftBeans;

    /**
     * Leaves giftBeans null, so readers must check it before use.
     */
    public ResponseGiftListEvent(int code){
        super(EventFactory.Video.EVENT_RESPONSE_GIFT_LIST);
        this.code = code;
    }

    public ResponseGiftListEvent(int code, List<GiftBean> giftBeans) {
        super(EventFactory.Video.EVENT_RESPONSE_GIFT_LIST);
        this.code = code;
        this.giftBeans = giftBeans;
    }

}
