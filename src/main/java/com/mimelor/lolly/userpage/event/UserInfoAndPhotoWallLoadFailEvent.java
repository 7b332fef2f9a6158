/*
 * Signals that loading the user info and photo wall failed, carrying only its event type.
 */
package com.mimelor.lolly.userpage.event;

import com.mimelor.lolly.event.EventFactory;

public class UserInfoAndPhotoWallLoadFailEvent extends EventFactory.FissionEvent {

    public UserInfoAndPhotoWallLoadFailEvent() {
        super(EventFactory.UserInfo.EVENT_USER_INFO_AND_PHOTO_WALL_LOAD_FAIL);
    }
}
