/*
 * Requests that the local user be shielded or not; it is filed under the UserInfo event
 * EVENT_REQUEST_SHIELD_LOCAL_USER rather than a Home event.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;

public class RequestShieldLocalUser extends EventFactory.FissionEvent {

    /**
     * 是否屏蔽本人 0 不屏蔽 1 屏蔽
     */
    public int shield;

    public RequestShieldLocalUser(int shield) {
        super(EventFactory.UserInfo.EVENT_REQUEST_SHIELD_LOCAL_USER);
        this.shield = shield;
    }
}
