/*
 * greenDAO entity pairing a user id with its login key. userId is the primary key, so the table
 * holds at most one row per user. Neither field is checked.
 */
package com.zenlenix.account.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The one saved session: which cached user is logged in, and with which key.
 */
@Entity
public class LoginUserCache {

    @Id
    private String userId;
    private String loginKey;

    public LoginUserCache(String userId, String loginKey) {
        this.userId = userId;
        this.loginKey = loginKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }
}
