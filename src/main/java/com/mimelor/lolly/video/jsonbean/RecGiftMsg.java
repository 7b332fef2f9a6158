/*
 * Holds one received gift notice parsed with fastjson. The JSONField names map short JSON keys
 * onto readable fields; for example "gid" goes to giftId, "gnum" to number and "gurl" to giftRes.
 * It records the gift id, two user names from "nn" and "tonn", the count, the picture and resource
 * paths, and a time value. Each field has a plain getter and setter.
 */
package com.mimelor.lolly.video.jsonbean;

import com.alibaba.fastjson.annotation.JSONField;

public class RecGiftMsg {

    @JSONField(name = "gid")
    private  int giftId;
    @JSONField(name = "nn")
    private String username;
    @JSONField(name = "tonn")
    private String  toUsername;
    @JSONField(name = "gnum")
    private int number;
    @JSONField(name = "upic")
    private String giftPic;
    @JSONField(name = "gurl")
    private String giftRes;
    @JSONField(name = "time")
    private long time;

    /**
     * A public no-argument constructor lets fastjson create the object before it fills the fields.
     */
    public RecGiftMsg() {
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToUsername() {
        return toUsername;
    }

    public void setToUsername(String toUsername) {
        this.toUsername = toUsername;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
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

    public void setGiftRes(String giftRes) {
        this.giftRes = giftRes;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "RecGiftMsg{" +
                "giftId=" + giftId +
                ", username='" + username + '\'' +
                ", toUsername='" + toUsername + '\'' +
                ", number=" + number +
                ", giftPic='" + giftPic + '\'' +
                ", giftRes='" + giftRes + '\'' +
                ", time=" + time +
                '}';
    }
}
