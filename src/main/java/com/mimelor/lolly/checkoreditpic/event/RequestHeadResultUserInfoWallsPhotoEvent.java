/*
 * Carries the result of a set-as-head request back through the event system. It holds an int code
 * and the PhotoNet response, under the head-final event id that PhotoViewControlPresenter switches
 * on.
 */
package com.mimelor.lolly.checkoreditpic.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.userpage.model.PhotoNet;

/**
 * 大图设置头像接口回调(RequestHeadUserInfoWallsPhotoEvent请求回调)
 *
 */
public class RequestHeadResultUserInfoWallsPhotoEvent extends EventFactory.FissionEvent {
    /**
     * 返回码：0： 成功；其他为失败
     */
    private int code;
    /**
     * Server response whose walls list holds the reordered photo ids. It is null when the event is
     * built from a code alone.
     */
    private PhotoNet photoNet;

    /**
     * Code-only form, leaving photoNet null.
     */
    public RequestHeadResultUserInfoWallsPhotoEvent(int code) {
        this(code, null);
    }

    public RequestHeadResultUserInfoWallsPhotoEvent(int code, PhotoNet photoNet) {
        super(EventFactory.UserInfo.EVENT_HEAD_USER_INFO_PHOTO_WALL_FINAL);
        this.code = code;
        this.photoNet = photoNet;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public PhotoNet getPhotoNet() {
        return photoNet;
    }

    public void setPhotoNet(PhotoNet photoNet) {
        this.photoNet = photoNet;
    }
}
