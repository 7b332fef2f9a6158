package com.mimelor.lolly.userpage.event;

import com.mimelor.lolly.event.EventFactory;

/**
 * Event id 4002. It is sent when loading the user info and photo wall fails.
 */
public class UserInfoAndPhotoWallLoadFailEvent extends EventFactory.FissionEvent {

    public UserInfoAndPhotoWallLoadFailEvent() {
        super(4002);
    }
}
