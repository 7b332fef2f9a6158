/*
 * Signals a request to load user info together with the photo wall, carrying only its event type.
 */
package com.mimelor.lolly.userpage.event;

import com.mimelor.lolly.event.EventFactory;

public class RequestUserInfoAndPhotoWallEvent extends EventFactory.FissionEvent {

    public RequestUserInfoAndPhotoWallEvent() {
        super(EventFactory.UserInfo.EVENT_REQUEST_USER_INFO_AND_PHOTO_WALL);
    }
}
