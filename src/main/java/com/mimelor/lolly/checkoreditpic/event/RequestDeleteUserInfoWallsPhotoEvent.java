/*
 * An event asking for a wall photo to be deleted, carrying the full list of photo ids after the
 * change.
 */
package com.mimelor.lolly.checkoreditpic.event;

import com.mimelor.lolly.event.EventFactory;

import java.util.ArrayList;

/**
 * 删除大图请求，带上更新后的全部大图id（结果为RequestDeleteResultUserInfoWallsPhotoEvent）
 */
public class RequestDeleteUserInfoWallsPhotoEvent extends EventFactory.FissionEvent {
    /**
     * Stores the caller's list itself, not a copy.
     */
    private ArrayList<Integer> ids;

    public RequestDeleteUserInfoWallsPhotoEvent(ArrayList<Integer> ids) {
        super(EventFactory.UserInfo.EVENT_DELETE_USER_INFO_PHOTO_WALL);
        this.ids = ids;
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }
}
