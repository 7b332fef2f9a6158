/*
 * Holds one call-log row as plain mutable fields with matching getters and setters and no checks.
 * The short constructor starts a new record and stamps createTime; the full constructor takes
 * every value, id included, as given.
 */
package com.mimelor.lolly.video;

/**
 * greenDAO entity: one video call of the logged-in user (fromUid) with another user (toUid),
 * table CALL_RECORD. isCalling is true when the logged-in user dialled.
 */
public class CallRecord {

    /**
     * Null until assigned, either by setId or by the full constructor; the short constructor
     * leaves it unset.
     */
    private Long id;
    private String fromUid;
    private String toUid;
    /**
     * Display name and picture are stored on the record itself and are never derived from the uids
     * here.
     */
    private String nickName;
    private String headPic;
    private boolean isCalling;
    /**
     * False from the short constructor until setIsCallSuccess is called.
     */
    private boolean isCallSuccess;
    /**
     * Call duration as the call screen reports it.
     */
    private long time;
    /**
     * Zero from the short constructor; stored as an int, unlike the long duration.
     */
    private int income;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis() in the short
     * constructor.
     */
    private long createTime;

    public CallRecord(String fromUid, String toUid, String nickName, String headPic, boolean isCalling) {
        this.fromUid = fromUid;
        this.toUid = toUid;
        this.nickName = nickName;
        this.headPic = headPic;
        this.isCalling = isCalling;
        // Only this constructor stamps the time; isCallSuccess, time and income keep their
        // defaults of false, 0 and 0.
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Parameter order follows the field order; every value, including id and createTime, is stored
     * unchanged.
     */
    public CallRecord(Long id, String fromUid, String toUid, String nickName, String headPic, boolean isCalling,
                      boolean isCallSuccess, long time, int income, long createTime) {
        this.id = id;
        this.fromUid = fromUid;
        this.toUid = toUid;
        this.nickName = nickName;
        this.headPic = headPic;
        this.isCalling = isCalling;
        this.isCallSuccess = isCallSuccess;
        this.time = time;
        this.income = income;
        this.createTime = createTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    /**
     * Getter and setter names keep the field's is prefix, as getIsCalling rather than isCalling.
     */
    public boolean getIsCalling() {
        return isCalling;
    }

    public void setIsCalling(boolean isCalling) {
        this.isCalling = isCalling;
    }

    public boolean getIsCallSuccess() {
        return isCallSuccess;
    }

    public void setIsCallSuccess(boolean isCallSuccess) {
        this.isCallSuccess = isCallSuccess;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // headPic is the one field left out of the text.
        return "CallRecord{" +
                "id=" + id +
                ", fromUid='" + fromUid + '\'' +
                ", toUid='" + toUid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", isCalling=" + isCalling +
                ", isCallSuccess=" + isCallSuccess +
                ", time=" + time +
                ", income=" + income +
                ", createTime=" + createTime +
                '}';
    }
}
