/*
 * Delivers the loaded user info and photo list together after the user info and photo wall load
 * successfully.
 */
package com.mimelor.lolly.userpage.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.userpage.model.UserInfo;

import java.util.List;

public class UserInfoAndPhotoWallLoadSuccessEvent extends EventFactory.FissionEvent {
    private UserInfo mUser;
    private List<Photo> mPhotos;

    /**
     * Keeps the given references as they are, so later changes to the caller's list show through
     * getPhotoList.
     */
    public UserInfoAndPhotoWallLoadSuccessEvent(UserInfo user, List<Photo> photos) {
        super(EventFactory.UserInfo.EVENT_USER_INFO_AND_PHOTO_WALL_LOAD_SUCCESS);
        this.mUser = user;
        this.mPhotos = photos;
    }

    public UserInfo getUser() {
        return mUser;
    }

    public List<Photo> getPhotoList() {
        return mPhotos;
    }
}
