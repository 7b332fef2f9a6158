/*
 * Host data read by Gson, and Serializable so it can travel in Intents or Bundles. hid and
 * followState have no SerializedName, so Gson uses their field names as keys. Only followState has
 * a setter, so callers can change it locally while the other fields stay as read.
 */
package com.mimelor.lolly.userpage.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "h" part of a user profile; price and state use the keys of Host.HostAttribute.
 */
public class HostInfo implements Serializable {

    private int hid;
    @SerializedName("lp")
    private int price;
    /**
     * UserInfo.HOST_STATE_*
     */
    @SerializedName("ot")
    private int state;
    /**
     * UserInfo.FOLLOW_STATE_*
     */
    private int followState;

    public int getHid() {
        return hid;
    }

    public int getPrice() {
        return price;
    }

    public int getState() {
        return state;
    }

    public int getFollowState() {
        return followState;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }
}
