/*
 * Holds one day's income record as parsed by Gson from the income-list response, plus an open flag
 * that the income view toggles when the record's group is expanded or collapsed.
 */
package com.mimelor.lolly.income.model;

import com.google.gson.annotations.SerializedName;

public class IncomeBean {
    private int day;
    private int hostId;
    private int onlineTime;
    /**
     * The three balance fields take their values from the JSON keys gbalance, pbalance and
     * tbalance, not from their Java field names; the other fields map by name.
     */
    @SerializedName("gbalance")
    private int giftIncome;
    @SerializedName("pbalance")
    private int photoIncome;
    @SerializedName("tbalance")
    private int tiemIncome;
    /**
     * Written by IncomeView's expand and collapse listeners, so it reflects the current on-screen
     * state of this record's group.
     */
    private boolean isOpen;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getGiftIncome() {
        return giftIncome;
    }

    public void setGiftIncome(int giftIncome) {
        this.giftIncome = giftIncome;
    }

    public int getHostId() {
        return hostId;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    public int getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(int onlineTime) {
        this.onlineTime = onlineTime;
    }

    public int getPhotoIncome() {
        return photoIncome;
    }

    public void setPhotoIncome(int photoIncome) {
        this.photoIncome = photoIncome;
    }

    public int getTiemIncome() {
        return tiemIncome;
    }

    public void setTiemIncome(int tiemIncome) {
        this.tiemIncome = tiemIncome;
    }
}
