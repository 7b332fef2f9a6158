/*
 * Wraps a UserBean to be sent as a request to update the user's info, tagged with the
 * update-user-info request event type.
 */
package com.mimelor.lolly.userpage.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.jsonbean.UserBean;

public class RequestUpdateUserInfoEvent extends EventFactory.FissionEvent {

    UserBean mUser;

    public RequestUpdateUserInfoEvent(UserBean user) {
        super(EventFactory.UserInfo.EVENT_REQUEST_UPDATE_USER_INFO);
        mUser = user;
    }

    public UserBean getUser() {
        return mUser;
    }
}
