/*
 * Plain holder filled through setters after a third-party login. Only the two token fields have
 * getters, so the profile fields set here are never read back through this class.
 */
package com.zenlenix.account.bean;

/**
 * What a third-party provider hands back after authorization; the token is sent to the server.
 */
public class ThirdBean {

    private String nickName;
    private String headPic;
    private int sex;
    private long birthday;
    /**
     * The field name is spelled tocken, and its getter and setter use the same spelling.
     */
    private String tocken;
    /**
     * No setter in this class.
     */
    private String tokenSecret;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getTocken() {
        return tocken;
    }

    public void setTocken(String tocken) {
        this.tocken = tocken;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
