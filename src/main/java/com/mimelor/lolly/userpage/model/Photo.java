/*
 * Wall photo model read by Gson, and Serializable for passing between screens. The original and
 * thumbnail urls, price and payment flag come in under short keys, and setters let local code
 * update them. Identity rests on id alone, through equals and hashCode.
 */
package com.mimelor.lolly.userpage.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One wall photo, read by Gson under the short keys the photo messages use: rid, s, o, p and ic.
 */
public class Photo implements Serializable {

    @SerializedName("rid")
    private int id;
    /**
     * 原图
     */
    @SerializedName("o")
    private String url;
    /**
     * 缩略图
     */
    @SerializedName("s")
    private String thumbnail;
    @SerializedName("p")
    private int price;
    /**
     * 1: paid, 0: not paid
     */
    @SerializedName("ic")
    private int payState;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    /**
     * Free photos (price 0 or less) never need payment, as in the chat PhotoMessage.
     */
    public boolean needPay() {
        // Examples: payState 0 with price 10 needs payment; payState 0 with price 0 does not;
        // payState 1 never does, whatever the price.
        return payState == 0 && price > 0;
    }

    /**
     * Photos are the same when their ids are, so a photo from photo_buy finds its wall entry.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Photo && ((Photo) o).id == id;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, so photos work as HashSet members or
        // HashMap keys.
        return id;
    }
}
