/*
 * Reports the outcome of a user-info update as a result code plus an optional UserBean.
 */
package com.mimelor.lolly.userpage.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.jsonbean.UserBean;

public class ResultUpdateUserInfoEvent extends EventFactory.FissionEvent {
    int mCode;
    UserBean mUser;

    public ResultUpdateUserInfoEvent(int code) {
        // Leaves the user null, and the code can still be changed later through setCode.
        this(code, null);
    }

    public ResultUpdateUserInfoEvent(int code, UserBean user) {
        super(EventFactory.UserInfo.EVENT_RESULT_UPDATE_USER_INFO);
        this.mCode = code;
        this.mUser = user;
    }

    public void setCode(int mCode) {
        this.mCode = mCode;
    }

    public int getCode() {
        return mCode;
    }

    public UserBean getUser() {
        return mUser;
    }
}
