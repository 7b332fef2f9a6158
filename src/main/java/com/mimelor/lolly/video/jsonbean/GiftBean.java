/*
 * Carries one gift's id, two picture references and its price. Only giftPic can change after
 * construction; giftId and giftRes have no setters, and the constructor takes no price.
 */
package com.mimelor.lolly.video.jsonbean;

/**
 * One gift of the gift_query list: giftPic is the small picture, giftRes the picture the list and
 * the animation show.
 */
public class GiftBean {

    private int giftId;
    private String giftPic;
    private String giftRes;
    private int giftPrice;

    public GiftBean(int giftId, String giftPic, String giftRes) {
        this.giftId = giftId;
        this.giftPic = giftPic;
        this.giftRes = giftRes;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getGiftPic() {
        return giftPic;
    }

    public void setGiftPic(String giftPic) {
        this.giftPic = giftPic;
    }

    public String getGiftRes() {
        return giftRes;
    }

    public int getGiftPrice() {
        return giftPrice;
    }
}
