/*
 * Plain holder for a chat message summary: state, type, time, target id, user name, head picture,
 * an extra string and an unread count, each with a getter and a setter. It has no JSON mapping
 * annotations, and toString prints every field.
 */
package com.mimelor.lolly.home.jsonbean;

public class RongWebUIMessageBean {

    /**
     * The int and long fields start at 0 and the String fields at null until their setters run.
     */
    private int charMessageState;
    private int charMessageType;
    private long chatTime;
    private String charTargeId;
    private String charUserName;
    /**
     * The head picture is kept exactly as given; unlike Host.getHeadPic, no UrlUtils resolution is
     * applied.
     */
    private String charUserHead;
    private String charMessageExtra;
    private int charUnReadCount;

    /**
     * Wraps each String field in single quotes by concatenation, so a null charUserName prints as
     * charUserName='null', which is the same output as the literal string null.
     */
    @Override
    public String toString() {
        return "RongWebUIMessageBean{" +
                "charMessageState=" + charMessageState +
                ", charMessageType=" + charMessageType +
                ", chatTime=" + chatTime +
                ", charTargeId='" + charTargeId + '\'' +
                ", charUserName='" + charUserName + '\'' +
                ", charUserHead='" + charUserHead + '\'' +
                ", charMessageExtra='" + charMessageExtra + '\'' +
                ", charUnReadCount=" + charUnReadCount +
                '}';
    }

    public int getCharMessageState() {
        return charMessageState;
    }

    public void setCharMessageState(int charMessageState) {
        this.charMessageState = charMessageState;
    }

    public int getCharMessageType() {
        return charMessageType;
    }

    public void setCharMessageType(int charMessageType) {
        this.charMessageType = charMessageType;
    }

    public long getChatTime() {
        return chatTime;
    }

    public void setChatTime(long chatTime) {
        this.chatTime = chatTime;
    }

    public String getCharTargeId() {
        return charTargeId;
    }

    public void setCharTargeId(String charTargeId) {
        this.charTargeId = charTargeId;
    }

    public String getCharUserName() {
        return charUserName;
    }

    public void setCharUserName(String charUserName) {
        this.charUserName = charUserName;
    }

    public String getCharUserHead() {
        return charUserHead;
    }

    public void setCharUserHead(String charUserHead) {
        this.charUserHead = charUserHead;
    }

    public String getCharMessageExtra() {
        return charMessageExtra;
    }

    public void setCharMessageExtra(String charMessageExtra) {
        this.charMessageExtra = charMessageExtra;
    }

    public int getCharUnReadCount() {
        return charUnReadCount;
    }

    public void setCharUnReadCount(int charUnReadCount) {
        this.charUnReadCount = charUnReadCount;
    }
}
