/*
 * greenDAO entity and server data object for one account user, keyed by userId.
 * generateConstructors = false stops greenDAO from adding constructors, so the implicit
 * no-argument constructor is the only one. Being Serializable lets a whole User be passed where
 * Java serialization is accepted.
 */
package com.zenlenix.account.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * Account user as the server sends it. totalData keeps the raw "dataInfo" JSON, from which
 * AccountSdk rebuilds the app's own subclass.
 */
@Entity(generateConstructors = false)
public class User implements Serializable {

    @Id
    private String userId;
    private String nickName;
    private String headPic;
    /**
     * Kept as the int the server sends; no values are defined here.
     */
    private int sex;
    private long birthday;
    /**
     * Stored apart from birthday; nothing here keeps the two consistent.
     */
    private int userAge;
    private String userDesc;
    /**
     * Pairs with gisY as a position; both stay 0 unless set.
     */
    private double gisX;
    private double gisY;
    private String loginKey;
    /**
     * Stored as text so the whole server object fits in one column, including fields this class
     * does not declare.
     */
    private String totalData;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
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

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public String getTotalData() {
        return totalData;
    }

    public void setTotalData(String totalData) {
        this.totalData = totalData;
    }
}
