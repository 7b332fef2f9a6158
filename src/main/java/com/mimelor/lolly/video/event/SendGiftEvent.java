/*
 * Carries one gift send request under EVENT_SEND_GIFT: the gift id and count, the host id, the
 * video session id and the gift picture.
 */
package com.mimelor.lolly.video.event;

import com.mimelor.lolly.event.EventFactory;

public class SendGiftEvent extends EventFactory.FissionEvent{
    public int giftId;
    public int giftNum;
    public int hostId;
    public int videoSessionId;
    public String giftPic;

    public SendGiftEvent(int giftId, int giftNum,
                         int hostId, int videoSessionId,String giftPic) {
        super(EventFactory.Video.EVENT_SEND_GIFT);
        this.giftId = giftId;
        this.giftNum = giftNum;
        this.hostId = hostId;
        this.videoSessionId = videoSessionId;
        this.giftPic = giftPic;
    }
}
