/*
 * Gson-mapped wrapper that pairs one photo (JSON key "p") with a list of integers (key "list"). It
 * is Serializable so it can travel in intents or bundles, and it has plain accessors and a debug
 * toString.
 */
package com.mimelor.lolly.userpage.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PhotoNet implements Serializable {

    @SerializedName("p")
    private Photo photo;

    @SerializedName("list")
    private List<Integer> wallsList;

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public List<Integer> getWallsList() {
        return wallsList;
    }

    public void setWallsList(List<Integer> wallsList) {
        this.wallsList = wallsList;
    }

    @Override
    public String toString() {
        return "PhotoNet{" +
                "photo=" + photo +
                ", wallsList=" + wallsList +
                '}';
    }
}
