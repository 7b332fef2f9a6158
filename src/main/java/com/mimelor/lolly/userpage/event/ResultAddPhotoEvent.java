/*
 * Reports the outcome of adding a photo as a result code, optionally with the added photo and its
 * position.
 */
package com.mimelor.lolly.userpage.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.userpage.model.Photo;

public class ResultAddPhotoEvent extends EventFactory.FissionEvent {
    int mCode = -1;
    int mPos;
    Photo mPhoto;

    /**
     * Leaves the photo null and the position 0. The field's default code of -1 is always replaced
     * by either constructor.
     */
    public ResultAddPhotoEvent(int code) {
        super(EventFactory.UserInfo.EVENT_ADD_PHOTO_RESULT);
        this.mCode = code;
    }

    public ResultAddPhotoEvent(int code, Photo photo, int position) {
        super(EventFactory.UserInfo.EVENT_ADD_PHOTO_RESULT);
        this.mCode = code;
        mPos = position;
        mPhoto = photo;
    }

    public int getCode() {
        return mCode;
    }

    public Photo getPhoto() {
        return mPhoto;
    }

    public int getPosition() {
        return mPos;
    }
}
