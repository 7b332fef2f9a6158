/*
 * Carries the result of a photo-wall delete request back through the event system. It holds an int
 * code and the PhotoNet response, under the delete-final event id that PhotoViewControlPresenter
 * switches on.
 */
package com.mimelor.lolly.checkoreditpic.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.userpage.model.PhotoNet;

/**
 * 删除大图接口回调(RequestDeleteUserInfoWallsPhotoEvent请求回调)
 *
 */
public class RequestDeleteResultUserInfoWallsPhotoEvent extends EventFactory.FissionEvent {
    /**
     * 返回码：0： 成功；其他为失败
     */
    private int code;
    /**
     * Server response whose walls list holds the remaining photo ids. It is null when the event is
     * built from a code alone.
     */
    private PhotoNet photoNet;

    /**
     * Code-only form, leaving photoNet null.
     */
    public RequestDeleteResultUserInfoWallsPhotoEvent(int code) {
        this(code, null);
    }

    public RequestDeleteResultUserInfoWallsPhotoEvent(int code, PhotoNet photoNet) {
        super(EventFactory.UserInfo.EVENT_DELETE_USER_INFO_PHOTO_WALL_FINAL);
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
