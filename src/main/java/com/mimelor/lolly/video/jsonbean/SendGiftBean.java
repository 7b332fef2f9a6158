/*
 * Extends GiftBean with the balance figures from a gift send result. Gson maps them from the keys
 * "sbe", "cbe" and "time", unlike RecGiftMsg and RecVideoTextMsg, which use fastjson.
 */
package com.mimelor.lolly.video.jsonbean;

import com.google.gson.annotations.SerializedName;

public class SendGiftBean extends GiftBean {

    /**
     * Passes gift id, picture and resource straight to the GiftBean constructor; the balance
     * fields and time start at 0.
     */
    public SendGiftBean(int giftId, String giftPic, String giftRes) {
        super(giftId, giftPic, giftRes);
    }

    @SerializedName("sbe")
    private int decreaseBalance;
    @SerializedName("cbe")
    /**
     * 当前金额
     */
    private int currentBalance;
    @SerializedName("time")
    private long time;

    public int getDecreaseBalance() {
        return decreaseBalance;
    }

    public void setDecreaseBalance(int decreaseBalance) {
        this.decreaseBalance = decreaseBalance;
    }

    public int getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(int currentBalance) {
        this.currentBalance = currentBalance;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
