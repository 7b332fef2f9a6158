/*
 * An event asking for a wall photo to be set as the head photo, carrying the full updated list of
 * photo ids.
 */
package com.mimelor.lolly.checkoreditpic.event;

import com.mimelor.lolly.event.EventFactory;

import java.util.ArrayList;

/**
 * 设置头图请求，带上更新后的全部大图id（结果为RequestHeadResultUserInfoWallsPhotoEvent）
 */
public class RequestHeadUserInfoWallsPhotoEvent extends EventFactory.FissionEvent {
    /**
     * Stored as passed, with no copy, so later changes to the list show through.
     */
    private ArrayList<Integer> ids;

    public RequestHeadUserInfoWallsPhotoEvent(ArrayList<Integer> ids) {
        super(EventFactory.UserInfo.EVENT_HEAD_USER_INFO_PHOTO_WALL);
        this.ids = ids;
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }
}
