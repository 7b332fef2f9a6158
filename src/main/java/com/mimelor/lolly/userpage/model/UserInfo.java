/*
 * Serializable user profile that Gson fills through the short JSON keys in @SerializedName; id and
 * uid have no annotation, so Gson matches them by field name. Host queries all go through the
 * nested HostInfo: isHost needs a positive host id, isCallable an idle state and isFollowed a
 * followed state, and each returns false when HostInfo is null. Age is not stored but worked out
 * from birth through DateUtil each time it is asked for.
 */
package com.mimelor.lolly.userpage.model;

import com.mimelor.lolly.util.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * Compared against HostInfo.getState(); only HOST_STATE_IDLE makes isCallable true, so the
     * do-not-disturb and busy states both read as not callable.
     */
    public static final int HOST_STATE_IDLE = 0;
    public static final int HOST_STATE_DONT_DISTURB = 1;
    public static final int HOST_STATE_BUSY = 2;

    /**
     * Compared against HostInfo.getFollowState(); only FOLLOW_STATE_FOLLOWED makes isFollowed
     * true, so undefined and unfollowed give the same answer.
     */
    public static final int FOLLOW_STATE_UNDEFINED = 0;
    public static final int FOLLOW_STATE_FOLLOWED = 1;
    public static final int FOLLOW_STATE_UNFOLLOWED = 2;

    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /**
     * A fixed UID keeps Java serialization from deriving one from the class shape, so bytes
     * written before a compatible field change can still be read.
     */
    private static final long serialVersionUID = -1L;

    /**
     * Boxed so it can be null, unlike the primitive uid, which defaults to 0.
     */
    private Long id;

    private int uid;
    /**
     * 个人简介
     */
    @SerializedName("ud")
    private String desc;
    /**
     * 昵称
     */
    @SerializedName("nk")
    private String nickName;
    /**
     * 出生年月
     */
    @SerializedName("b")
    private long birth;
    /**
     * 性别
     */
    @SerializedName("s")
    private int sex;

    @SerializedName("hp")
    private String headPic;

    @SerializedName("pp")
    private String orignHeadPic;
    /**
     * 语言
     */
    @SerializedName("l")
    private int[] language;
    /**
     * 喜爱语言
     */
    @SerializedName("ls")
    private int mask;
    @SerializedName("x")
    private double gisX;
    @SerializedName("y")
    private double gisY;
    /**
     * 国家
     */
    @SerializedName("c")
    private String country;
    /**
     * 注册时间
     */
    @SerializedName("ct")
    private long joinTime;

    /**
     * 主播信息
     */
    @SerializedName("h")
    private HostInfo hostInfo;

    /**
     * Sets neither language nor hostInfo, so both stay null and the three host queries return
     * false until setHostInfo supplies a HostInfo.
     */
    public UserInfo(Long id, int uid, String desc, String nickName, long birth, int sex, String headPic, String orignHeadPic, int mask, double gisX, double gisY, String country, long joinTime) {
        this.id = id;
        this.uid = uid;
        this.desc = desc;
        this.nickName = nickName;
        this.birth = birth;
        this.sex = sex;
        this.headPic = headPic;
        this.orignHeadPic = orignHeadPic;
        this.mask = mask;
        this.gisX = gisX;
        this.gisY = gisY;
        this.country = country;
        this.joinTime = joinTime;
    }

    /**
     * Gson uses a no-argument constructor when one exists; every field keeps its Java default
     * until JSON or setters fill it.
     */
    public UserInfo() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getBirth() {
        return birth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getOrignHeadPic() {
        return orignHeadPic;
    }

    public void setOrignHeadPic(String orignHeadPic) {
        this.orignHeadPic = orignHeadPic;
    }

    /**
     * Returns the array itself, not a copy, so changes made by a caller show up in this object.
     */
    public int[] getLanguage() {
        return language;
    }

    public void setLanguage(int[] language) {
        this.language = language;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public double getGisX() {
        return gisX;
    }

    public void setGisX(double gisX) {
        this.gisX = gisX;
    }

    public double getGisY() {
        return gisY;
    }

    public void setGisY(double gisY) {
        this.gisY = gisY;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public HostInfo getHostInfo() {
        return hostInfo;
    }

    public void setHostInfo(HostInfo hostInfo) {
        this.hostInfo = hostInfo;
    }

    public boolean isHost() {
        return hostInfo != null && hostInfo.getHid() > 0;
    }

    /**
     * 可被请求的
     */
    public boolean isCallable() {
        // A null hostInfo gives false, even though HOST_STATE_IDLE is 0, so a missing host block
        // never counts as idle.
        return hostInfo != null && hostInfo.getState() == HOST_STATE_IDLE;
    }

    public boolean isFollowed() {
        return hostInfo != null && hostInfo.getFollowState() == FOLLOW_STATE_FOLLOWED;
    }

    public int getAge(){
        // Worked out again on each call from birth; an unset birth of 0 goes to DateUtil
        // unchanged.
        return DateUtil.getAge(birth);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
