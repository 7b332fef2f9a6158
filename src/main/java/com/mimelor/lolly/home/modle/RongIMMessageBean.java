/*
 * Holds one message entry's state, type, time, target id, user name, user head, extra text, new
 * flag and current user id, with a getter and setter for each. The two short constructors stamp
 * chatTime with the current clock and leave id and curUserId null. The full constructor copies
 * every value as given and reads no clock, so it rebuilds an entry exactly. The class is
 * Serializable, so every non-static field below is part of its serialized form.
 */
package com.mimelor.lolly.home.modle;

import java.io.Serializable;

public class RongIMMessageBean implements Serializable {

    /**
     * Fixed so serialized copies still deserialize after compatible edits; changing it makes
     * earlier copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 7596374498759528781L;

    /**
     * Boxed Long, so it stays null until setId or the full constructor assigns it; the short
     * constructors never set it.
     */
    private Long id;
    private int charMessageState;
    private int charMessageType;
    /**
     * Epoch milliseconds from System.currentTimeMillis when a short constructor builds the entry;
     * 0 after the no-arg constructor.
     */
    private long chatTime;
    private String charTargeId;
    private String charUserName;
    private String charUserHead;
    private String charMessageExtra;
    private boolean charIsNew;
    /**
     * Only the full constructor or setCurUserId assigns this; every other constructor leaves it
     * null.
     */
    private String curUserId;


    /**
     * Takes the time from the clock at construction, so two entries built in the same millisecond
     * get equal chatTime; charIsNew is forced false.
     */
    public RongIMMessageBean(String charTargeId, String charUserName, String charUserHead, int charMessageState, int charMessageType, String charMessageExtra) {
        this.charTargeId = charTargeId;
        this.charUserName = charUserName;
        this.charUserHead = charUserHead;
        this.charMessageState = charMessageState;
        this.charMessageType = charMessageType;
        this.charMessageExtra = charMessageExtra;
        this.chatTime = System.currentTimeMillis();
        this.charIsNew = false;
    }

    /**
     * Same as the six-argument constructor except that the caller chooses charIsNew instead of it
     * being forced false.
     */
    public RongIMMessageBean(String charTargeId, String charUserName, String charUserHead, int charMessageState, int charMessageType, String charMessageExtra,boolean charIsNew) {
        this.charTargeId = charTargeId;
        this.charUserName = charUserName;
        this.charUserHead = charUserHead;
        this.charMessageState = charMessageState;
        this.charMessageType = charMessageType;
        this.charMessageExtra = charMessageExtra;
        this.chatTime = System.currentTimeMillis();
        this.charIsNew = charIsNew;
    }

    /**
     * Assigns each argument verbatim, including id and chatTime, so nothing is derived.
     */
    public RongIMMessageBean(Long id, int charMessageState, int charMessageType, long chatTime, String charTargeId, String charUserName, String charUserHead, String charMessageExtra, boolean charIsNew, String curUserId) {
        this.id = id;
        this.charMessageState = charMessageState;
        this.charMessageType = charMessageType;
        this.chatTime = chatTime;
        this.charTargeId = charTargeId;
        this.charUserName = charUserName;
        this.charUserHead = charUserHead;
        this.charMessageExtra = charMessageExtra;
        this.charIsNew = charIsNew;
        this.curUserId = curUserId;
    }

    /**
     * Leaves ints and chatTime at 0, charIsNew false and all references null; callers fill fields
     * through the setters.
     */
    public RongIMMessageBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    /**
     * Reads the same field as isCharIsNew; both accessors stay in use, so a change to the field's
     * meaning must reach both.
     */
    public boolean getCharIsNew() {
        return charIsNew;
    }

    public void setCharIsNew(boolean charIsNew) {
        this.charIsNew = charIsNew;
    }

    public boolean isCharIsNew() {
        return charIsNew;
    }

    public String getCurUserId() {
        return curUserId;
    }

    public void setCurUserId(String curUserId) {
        this.curUserId = curUserId;
    }

    @Override
    public String toString() {
        // Lists every field; String values are wrapped in single quotes and null prints as null,
        // e.g. curUserId='null'.
        return "RongIMMessageBean{" +
                "id=" + id +
                ", charMessageState=" + charMessageState +
                ", charMessageType=" + charMessageType +
                ", chatTime=" + chatTime +
                ", charTargeId='" + charTargeId + '\'' +
                ", charUserName='" + charUserName + '\'' +
                ", charUserHead='" + charUserHead + '\'' +
                ", charMessageExtra='" + charMessageExtra + '\'' +
                ", charIsNew=" + charIsNew +
                ", curUserId='" + curUserId + '\'' +
                '}';
    }
}
